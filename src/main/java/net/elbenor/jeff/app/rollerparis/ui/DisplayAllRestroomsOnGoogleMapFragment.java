/*
 * Shows the restroom dataset as clustered map markers, filtered by type and optionally by a guess
 * of whether each restroom is open at the current hour. onCreateView sets the resource ids and
 * flags that the parent fragment reads, and the data is fetched through GetRestroomsDataAsyncTask,
 * whose completion callback hands control back through processToGetDataFinish. The filter state is
 * kept in the WarehouseData singleton: the current type, the open-hours mode, the list of "other"
 * categories and the last camera position. SetDataToDialMenu fills the "other" category list that
 * buildSpecificMarkerMap reads when the "other" type is selected. Each marker title carries the
 * item id after "::", and onMarkerClick parses it to attach the matching RestroomsData to the
 * marker before opening the popup.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.internal.NavigationMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.restrooms.GetRestroomsDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.data.restrooms.INotifyGetRestroomsDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.data.restrooms.RestroomsData;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

/**
 * Le fragment qui présente toutes les toilettes via Google map
 */
public class DisplayAllRestroomsOnGoogleMapFragment extends DisplaySeveralItemsOnGoogleMapFragment
                                                    implements INotifyGetRestroomsDataAsyncTask {
    /**
     * The running fetch is kept so onDestroyView can detach it from this fragment.
     */
    protected GetRestroomsDataAsyncTask          m_getToilettesDataAsyncTask;
    /**
     * Created lazily by buildAllMarkerMap the first time markers are built, so it stays null until
     * then and most callers check for null.
     */
    protected MarkerPopupManagerRestroom         m_MarkerPopupManagerRestroom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These fields are read by super.onCreateView, so they must be set before the call to
        // super.
        m_bFragmentSupportCenterMapOnMyPosition = true;
        m_iListFragmentRessourceId = R.id.navigation_restrooms_list;
        m_iDefaultIconMarkerMap = R.drawable.ic_map_marker_all_type_restroom;
        m_iFragmentLayoutId = R.layout.fragment_datas_google_map;
        m_iMenuToolbarRessourceId = R.menu.menu_toolbar_type_map_list_setting;
        m_iGetDataDialogTextId = R.string.progressDlgMessageRestroom;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Indique si les datas sont dispos en mémoire
     * @return Vrai si les datas sont dispo, ou faux si elles sont inexistaintes
     */
    @Override
    protected boolean isDataAvailable() {
        // An existing but empty list counts as unavailable, the same as a null list.
        return WarehouseData.getIntance().m_arrListRestroom != null && WarehouseData.getIntance().m_arrListRestroom.size() > 0;
    }

    /**
     * Lance le GetDataAsyncTask
     */
    @Override
    protected void startProcessToGetData () {
        m_dialogProgressGetData.show ();

        // The task receives this fragment as its notify target and reports back through
        // GetToilettesDataAsyncTaskFinish.
        m_getToilettesDataAsyncTask = new GetRestroomsDataAsyncTask(getContext(), this);
        m_getToilettesDataAsyncTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).sendEventDisplayFragment("Restrooms on Google map");

        // Re-shows the popup that onPause hid, so a selected restroom survives a pause.
        if (m_MarkerPopupManagerRestroom != null) {
            m_MarkerPopupManagerRestroom.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fetch still running no longer calls back into the view that is gone
        if (m_getToilettesDataAsyncTask != null) {
            m_getToilettesDataAsyncTask.detach();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (m_MarkerPopupManagerRestroom != null) {
            m_MarkerPopupManagerRestroom.hide();
        }

        if (m_Map != null) {
            // The camera position is stored in the singleton rather than in the fragment, so
            // IsSetLastItemPosition can restore it after the fragment is recreated.
            WarehouseData.getIntance().m_LastRestroomCameraPosition = m_Map.getCameraPosition();
        }
    }


    @Override
    protected String buildTypeMessage() {
        String strMsgType;

        // Either branch yields the current type label. The only added text is the "probably open"
        // suffix, appended when the open-hours filter is active.
        if (WarehouseData.getIntance().m_strCurrentTypeRestroom.compareTo(getString(R.string.RestroomAllType)) == 0) {
            strMsgType = getString(R.string.RestroomAllType);
        } else {
            strMsgType = WarehouseData.getIntance().m_strCurrentTypeRestroom;
        }

        if (WarehouseData.getIntance().m_ERestroomResearchStatus == WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpen) {
            strMsgType += " - " + getString(R.string.RestroomProbablyOpne);
        }

        return strMsgType;
    }


    @Override
    protected void currentLocationUpdated() {
        // Every marker is rebuilt because each marker title includes the item's distance.
        buildAllMarkerMap();
    }

    @Override
    protected void buildAllMarkerMap() {
        // Clearing first removes markers left over from the previous filter. Calling cluster only
        // once, after all items are added, recomputes the clusters a single time.
        m_ClusterManager.clearItems();
        buildSpecificMarkerMap();
        m_ClusterManager.cluster();

        if (m_MarkerPopupManagerRestroom == null) {
            // The popup is offset by 150% of the type label's height, e.g. a height of 40 px gives
            // 60. The label must already be laid out, or the offset is 0.
            m_MarkerPopupManagerRestroom = new MarkerPopupManagerRestroom(m_Map, getActivity(), getView(), m_iDefaultIconMarkerMap,
                                                                        m_tvTypeItem.getHeight() * 150 / 100);
        }
    }

    @Override
    public void GetToilettesDataAsyncTaskFinish(boolean bExecutedStatus) {
        // The success flag is ignored, so a failed fetch takes the same finishing path as a
        // successful one.
        processToGetDataFinish();
    }

    @Override
    protected boolean IsSetLastItemPosition() {
        boolean bLastCameraDataSet = false;

        // Returns true only when a saved position exists and the camera was moved to it.
        if (WarehouseData.getIntance().m_LastRestroomCameraPosition != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(WarehouseData.getIntance().m_LastRestroomCameraPosition);
            m_Map.moveCamera(cameraUpdate);
            bLastCameraDataSet = true;
        }
        return bLastCameraDataSet;
    }


    protected void buildSpecificMarkerMap() {
        // A new renderer with the tinted default icon is installed on every rebuild. If the icon
        // id is 0, the current renderer is kept.
        if (m_iDefaultIconMarkerMap != 0) {
            BitmapDescriptor descColorMarker = Tools.vectorToBitmap(getActivity(), m_iDefaultIconMarkerMap, ContextCompat.getColor(getContext(), R.color.colorGoogleMarker));
            CustomClusterRenderer renderMarker = new CustomClusterRenderer(getActivity(), m_Map, m_ClusterManager, descColorMarker);
            m_ClusterManager.setRenderer(renderMarker);
        }

        MarkerMapItem clusterMarker = null;

        String strCurrentType = WarehouseData.getIntance().m_strCurrentTypeRestroom;
        WarehouseData.ERestroomResearchStatus ERestroomResearchStatus = WarehouseData.getIntance().m_ERestroomResearchStatus;

        // The type filter works as follows: the all-type label keeps every item; the "other" label
        // keeps only types listed in m_arrListOtherCategory, which SetDataToDialMenu fills; any
        // other label needs an exact type match.
        for (RestroomsData item : WarehouseData.getIntance().m_arrListRestroom) {
            if (strCurrentType.compareTo(getActivity().getString(R.string.RestroomAllType)) != 0) {
                if (strCurrentType.compareTo(getString(R.string.OtherType)) == 0) {
                    if (WarehouseData.getIntance().m_arrListOtherCategory.indexOf(item.fields.m_strType) == -1) {
                        continue;
                    }
                } else {
                    if (item.fields.m_strType.compareTo(strCurrentType) != 0) {
                        continue;
                    }
                }
            }

            // When the open-hours mode is on, items that isOpen judges closed at the current hour
            // are also skipped.
            if (ERestroomResearchStatus == WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpen) {
                if ( isOpen(item) == false)
                continue;
            }

            LatLng currentPos = new LatLng(item.fields.geo_point_2d[WarehouseData.LATITUDE_INDEX], item.fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX]);
            // Only items that pass both filters extend the bounds builder.
            if (m_builder != null) {
                m_builder.include(currentPos);
            }
            String strSnippet = "";
            strSnippet = strSnippet + item.fields.m_strAdresse;
            if (item.fields.m_strArrondissement != null && !item.fields.m_strArrondissement.isEmpty()) {
                strSnippet = strSnippet + "\n" + item.fields.m_strArrondissement + " Paris";
            }

            // The literal placeholder text is treated like missing hours, so the snippet shows the
            // "not available" message instead.
            if (item.fields.m_strHoraire != null && !item.fields.m_strHoraire.isEmpty() && item.fields.m_strHoraire.compareTo("Voir fiche équipement") != 0) {
                strSnippet = strSnippet + "\nHoraire: " + item.fields.m_strHoraire;
            } else {
                strSnippet = strSnippet + "\nHoraire: " + getString(R.string.MsgOpenHoursNotAvailable);
            }

            String title = item.fields.m_strType;
            if (item.m_fDistance > 0.0F) {
                // Kilometres are taken from the first four characters of the float text, e.g. 1234
                // m gives "1.234" and then "1.23"; a shorter text such as "0.5" is kept whole. A
                // distance of 0 or less leaves the title without a distance.
                String strKm = Float.toString(item.m_fDistance/1000.0F);
                title += " - " + strKm.substring(0, Math.min(4, strKm.length())) + " km";
            }

            // The title and the id are joined with "::" so onMarkerClick can split the id back
            // out, e.g. a title of "Type - 1.23 km" with id 42 becomes "Type - 1.23 km::42".
            clusterMarker = new MarkerMapItem(item.fields.geo_point_2d[WarehouseData.LATITUDE_INDEX], item.fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX], title + "::" + Integer.toString(item.m_iId), strSnippet);

            m_ClusterManager.addItem(clusterMarker);
        }
    }



    @Override
    protected void SetDataToDialMenu(NavigationMenu navNenu) {
        // Counts are taken per type over the whole list. The open-hours filter applies here, but
        // the current type filter does not.
        int iTotalElementNumber = 0;
        int iOtherElementNumber = 0;
        final int TOP_THREE_FIRST_CATEGORY = 3;

        ArrayList<Pair<String, Integer>> sorted = new ArrayList<Pair<String, Integer>>();

        HashMap<String, Integer> hashMap = new HashMap<String, Integer>();

        for (RestroomsData item : WarehouseData.getIntance().m_arrListRestroom) {
            Integer iNumberElement = null;
            boolean bRestroomToCount = true;
            // In open-hours mode, a closed restroom is skipped by bRestroomToCount and does not
            // create its type entry at all. A type whose restrooms are all closed therefore never
            // appears in the menu.
            if (WarehouseData.getIntance().m_ERestroomResearchStatus == WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpen) {
                if (isOpen(item)) {
                    if (hashMap.get(item.fields.m_strType) == null) {
                        hashMap.put(item.fields.m_strType, 0);
                    }
                    iNumberElement = hashMap.get(item.fields.m_strType) + 1;
                } else {
                    bRestroomToCount = false;
                }
            } else {
                if (hashMap.get(item.fields.m_strType) == null) {
                    hashMap.put(item.fields.m_strType, 0);
                }
                iNumberElement = hashMap.get(item.fields.m_strType) + 1;
            }

            if (bRestroomToCount) {
                hashMap.put(item.fields.m_strType, iNumberElement);
            }
        }

        for (Map.Entry<String, Integer> entry : hashMap.entrySet()) {
            sorted.add(Pair.create(entry.getKey(), entry.getValue()) );
        }

        // Sorts by count in descending order. Ties keep the order in which the HashMap iterated
        // its entries, and that order is not specified.
        Collections.sort(sorted, new Comparator<Pair<String, Integer>>() {
            @Override
            public int compare(Pair<String, Integer> o1, Pair<String, Integer> o2) {
                if (o1.second < o2.second) {
                    return 1;
                } else if (o1.second > o2.second) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // The "other" list is rebuilt from scratch on each menu build, so buildSpecificMarkerMap
        // always sees the latest grouping.
        WarehouseData.getIntance().m_arrListOtherCategory.clear();

        int index = 0;

        // The three largest types each get their own entry, and the rest are merged. For example,
        // counts 12, 8, 5, 3 and 2 give "A (12)", "B (8)" and "C (5)", then Other (5) and all-type
        // (30).
        for (Pair<String, Integer> entry : sorted) {
            if (index < TOP_THREE_FIRST_CATEGORY) {
                navNenu.add(entry.first + " (" + entry.second + ")").setIcon(R.drawable.ic_map_marker_all_type_restroom);
            } else {
                WarehouseData.getIntance().m_arrListOtherCategory.add(entry.first);
                iOtherElementNumber = iOtherElementNumber + entry.second;
            }
            iTotalElementNumber = iTotalElementNumber + entry.second;
            index++;
        }

        if (iOtherElementNumber > 0) {
            navNenu.add(getActivity().getString(R.string.OtherType) + " (" + Integer.toString(iOtherElementNumber) + ")").setIcon(R.drawable.ic_map_marker_all_type_restroom);
        }

        // The all-type entry is added only when the menu already holds more than one entry. With a
        // single type it would just repeat that type's total.
        if (navNenu.size() > 1) {
            navNenu.add(getActivity().getString(R.string.RestroomAllType) + " (" + iTotalElementNumber + ")").setIcon(R.drawable.ic_map_marker_all_type_restroom);
        }

        // The toggle entry offers the opposite of the current mode: "probably open" while all
        // hours are shown, and "all hours" while the open filter is on.
        if (WarehouseData.getIntance().m_ERestroomResearchStatus == WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpenAndClose) {
            navNenu.add(getActivity().getString(R.string.RestroomProbablyOpne)).setIcon(R.drawable.ic_access_time_black_24dp);
        } else {
            navNenu.add(getActivity().getString(R.string.RestroomAllOpenHours)).setIcon(R.drawable.ic_access_time_black_24dp);
        }

        if (m_MarkerPopupManagerRestroom != null) {
            m_MarkerPopupManagerRestroom.hide();
        }
    }

    @Override
    protected void newTypeDataSelectedInDialMenu(String item) {
        // Choosing either open-hours entry flips the mode, whichever of the two labels was tapped.
        if (item.compareTo(getString(R.string.RestroomProbablyOpne)) == 0 ||
            item.compareTo(getString(R.string.RestroomAllOpenHours)) == 0) {

            if (WarehouseData.getIntance().m_ERestroomResearchStatus == WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpen) {
                WarehouseData.getIntance().m_ERestroomResearchStatus = WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpenAndClose;
            } else {
                WarehouseData.getIntance().m_ERestroomResearchStatus = WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpen;
            }
        } else if (item.compareTo(getString(R.string.RestroomAllType)) == 0 || item.compareTo(getString(R.string.OtherType)) == 0) {
            WarehouseData.getIntance().m_strCurrentTypeRestroom = item;
        } else {
            // A type entry has the form "Type (12)", so taking the text up to the character before
            // '(' drops the space and the count. The label must contain " (" as built in
            // SetDataToDialMenu.
            WarehouseData.getIntance().m_strCurrentTypeRestroom = item.substring(0, item.indexOf('(') - 1);
        }
        // The list position is reset so the list view starts from the top after any filter change.
        WarehouseData.getIntance().m_iCurrentPositionRestroomList = 0;

        if (m_MarkerPopupManagerRestroom != null) {
            m_MarkerPopupManagerRestroom.hide();
        }
    }

    /**
     * Matches the hours text against the known schedule strings and compares it with the device's
     * current hour. The 24/24 schedule is always open. The unknown schedule, an unrecognised
     * schedule and null hours are all treated as closed.
     */
    public boolean isOpen(RestroomsData item) {
        boolean bRestroomOpen = false;

        if (item.fields.m_strHoraire != null) {
            if (item.fields.m_strHoraire.compareTo(getString(R.string.RestroomOpenHours24_24)) == 0) {
                bRestroomOpen = true;
            } else if (item.fields.m_strHoraire.compareTo(getString(R.string.RestroomOpenHoursUnknonw)) != 0) {
                // The "HH" pattern gives the hour from 00 to 23 in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("HH");
                String currentHour = sdf.format(new Date());
                int iCurrentHour = Integer.parseInt(currentHour);
                if (item.fields.m_strHoraire.compareTo(getString(R.string.RestroomOpenHours10_22)) == 0) {
                    // The 10-22 schedule counts hours 10 to 21 as open, so 21:59 is open and 22:00
                    // is closed.
                    if (iCurrentHour > 9 && iCurrentHour < 22) {
                        bRestroomOpen = true;
                    }
                } else if (item.fields.m_strHoraire.compareTo(getString(R.string.RestroomOpenHours6_22)) == 0) {
                    // The 6-22 schedule counts hours 6 to 21 as open.
                    if (iCurrentHour > 5 && iCurrentHour < 22) {
                        bRestroomOpen = true;
                    }
                } else if (item.fields.m_strHoraire.compareTo(getString(R.string.RestroomOpenHours6_1)) == 0) {
                    // Inverted window for the 6-1 schedule: only hours 1 to 5 count as closed, so
                    // 00:59 and 06:00 count as open.
                    if (iCurrentHour >= 1 && iCurrentHour < 6) {
                    } else {
                        bRestroomOpen = true;
                    }
                }
            }
        }
        return bRestroomOpen;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // A tap on the marker whose popup is already showing closes the popup. Any other tap tries
        // to open a popup for the tapped marker.
        if (!m_MarkerPopupManagerRestroom.isTheSameMarker(marker) ||
                !m_MarkerPopupManagerRestroom.isShowing()) {

            String strTitle = marker.getTitle();
            // Returning false for a marker without a title leaves the map's default click handling
            // in place.
            if (strTitle == null) {
                return false;
            }
            String tabString[] = strTitle.split("::");

            if (tabString.length >= 2) {
                int iId = Integer.parseInt(tabString[1]);
                // The id range is only a rough check against the list size. The actual lookup is a
                // linear search by m_iId, and if no item matches, the marker keeps whatever tag it
                // had.
                if (iId >= 0 && iId <= WarehouseData.getIntance().m_arrListRestroom.size()) {
                    Iterator<RestroomsData> it = WarehouseData.getIntance().m_arrListRestroom.iterator();
                    while (it.hasNext()) {
                        RestroomsData item = it.next();
                        if (item.m_iId == iId) {
                            marker.setTag(item);
                            break;
                        }
                    }

                    // The map is centred on the tapped marker before the popup is shown, and
                    // onCameraMove keeps the popup aligned while the camera animates.
                    m_Map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

                    m_MarkerPopupManagerRestroom.showForNewMarker(marker);

                    return true;
                }
            }

        } else {
            m_MarkerPopupManagerRestroom.hide();
            return true;
        }
        return false;
    }

    @Override
    public void onCameraMove() {
        if (m_MarkerPopupManagerRestroom != null) {
            // Moves the popup with its marker on every camera step.
            m_MarkerPopupManagerRestroom.updatePositionPopup();
        }
    }

    @Override
    public void onCameraIdle() {
        // Camera events can arrive before the cluster manager exists, so nothing is done until it
        // has been created.
        if (m_ClusterManager == null) {
            return;
        }
        m_ClusterManager.onCameraIdle();

        if (m_MarkerPopupManagerRestroom != null && m_MarkerPopupManagerRestroom.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After zooming, the popup's marker may have been merged into a cluster or
                    // removed. The popup is hidden if the marker is no longer among the rendered
                    // markers once clustering has settled.
                    if (m_MarkerPopupManagerRestroom != null && !m_ClusterManager.getMarkerCollection().getMarkers().contains(m_MarkerPopupManagerRestroom.getMarker()) ) {
                        m_MarkerPopupManagerRestroom.hide();
                    }
                }
            }, 750);  // Wait 750ms before checking whether the popup's marker is still displayed
        }
    }
}
