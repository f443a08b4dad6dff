/*
 * Lists the restrooms held in the shared WarehouseData singleton in a RecyclerView and handles
 * taps on rows and their buttons. The base list fragment drives the common flow and calls the
 * overrides here: positionUpdated and sortDataAndUpdateView choose distance or zip-code order, and
 * SetDataToDialMenu fills the speed-dial menu with per-type counts. newTypeDataSelectedInDialMenu
 * writes the chosen type or open-hours filter back into WarehouseData, and the adapter then
 * rebuilds its rows. Selection, list position and filter state live in WarehouseData rather than
 * in the fragment.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.adapter.RecyclerViewAdapterRestrooms;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.restrooms.ComparatorRestrooms;
import net.elbenor.jeff.app.rollerparis.data.restrooms.RestroomsData;

/**
 * A fragment representing a list of Restrooms.
 */
public class RestroomsListFragment extends DisplayDataOnListFragment implements RecyclerViewAdapterRestrooms.ItemClickListener {

    /**
     * Adapter that reports clicks back to onItemClick; every change to sort order, filter or
     * distance mode is followed by updateData and notifyDataSetChanged on it.
     */
    private RecyclerViewAdapterRestrooms m_recyclerViewAdapterRestrooms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Destination that onResume navigates to when there is nothing to list; it is assigned
        // before super.onCreateView so the value is already set during that call.
        m_iIdDisplayDatasOnGoogleMap = R.id.navigation_restromms_google_map;
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Uses m_recyclerView only after super.onCreateView has returned.
        m_recyclerViewAdapterRestrooms = new RecyclerViewAdapterRestrooms(this.getActivity(), this);
        m_recyclerView.setAdapter(m_recyclerViewAdapterRestrooms);

        m_iToolbarRessourceId = R.menu.menu_toolbar_sort_loc_map_setting;

        m_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Scrolling down hides the speed dial; scrolling up hides it only while it is
                // shown, so in practice any movement hides it until the idle state below shows it
                // again.
                if ((dy > 0) || (dy < 0 && m_fabSpeedDial.isShown()))
                {
                    m_fabSpeedDial.hide();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    m_fabSpeedDial.show();
                }

                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).sendEventDisplayFragment("Restrooms list");

        // With a null or empty restroom list there is nothing to show, so the user is sent to the
        // map destination instead.
        if (WarehouseData.getIntance().m_arrListRestroom == null || WarehouseData.getIntance().m_arrListRestroom.size() == 0)
            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(m_iIdDisplayDatasOnGoogleMap);
    }

    /**
     * After the base class update, switches the adapter into distance mode and rebuilds its rows.
     */
    protected void positionUpdated()
    {
        super.positionUpdated();

        m_recyclerViewAdapterRestrooms.m_bDisplayDistance = true;
        m_recyclerViewAdapterRestrooms.updateData();
        m_recyclerViewAdapterRestrooms.notifyDataSetChanged();
    }

    protected void sortDataAndUpdateView()
    {
        super.sortDataAndUpdateView();

        // Sorts the shared list in place by zip code, so every other reader of m_arrListRestroom
        // sees the new order too; distances are hidden because this order no longer follows them.
        Collections.sort(WarehouseData.getIntance().m_arrListRestroom, new ComparatorRestrooms(ComparatorRestrooms.EComparatorType.EComparatorZipCode));
        m_recyclerViewAdapterRestrooms.m_bDisplayDistance = false;
        m_recyclerViewAdapterRestrooms.updateData();
        m_recyclerViewAdapterRestrooms.notifyDataSetChanged();
    }


    /**
     * The position is kept in the WarehouseData singleton rather than in a field, so it outlives
     * this fragment instance.
     */
    int getCurrentPositionList()
    {
        return WarehouseData.getIntance().m_iCurrentPositionRestroomList;
    }

    void setCurrentPositionList(int iCurrentPositionList)
    {
        WarehouseData.getIntance().m_iCurrentPositionRestroomList = iCurrentPositionList;
    }

    /**
     * Builds the speed-dial menu from the shared list. Restrooms are counted per m_strType, and
     * under the Open status only those that isOpen accepts are counted, so a type with no open
     * restroom gets no entry at all. Counts are sorted in descending order, the first three become
     * their own items, and the rest are summed into one Other item while their names go to
     * m_arrListOtherCategory. Example with counts A 5, B 3, C 2, D 1, E 1: A (5), B (3), C (2),
     * Other (2), All (12), then the open-hours toggle. Returns true.
     */
    @Override
    boolean SetDataToDialMenu(NavigationMenu menu) {

        final ArrayList<Pair<String, Integer>> arrCounters = new ArrayList<Pair<String, Integer>>();
        Map<String, Integer> map = new HashMap<>();

        for (RestroomsData restroom : WarehouseData.getIntance().m_arrListRestroom) {
            boolean bOpenClosedFilter = true;
            Integer iTotal = null;
            // Under the Open status a closed restroom sets bOpenClosedFilter to false, so the map
            // is left untouched for it.
            if ( WarehouseData.getIntance().m_ERestroomResearchStatus == WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpen) {
               if(isOpen(restroom))
               {
                   if (map.get(restroom.fields.m_strType) == null) {
                       map.put(restroom.fields.m_strType, 0);
                   }

                   // The type's entry is created at 0 first so that this increment never unboxes a
                   // null.
                   iTotal = map.get(restroom.fields.m_strType) + 1;
               }
               else
                   bOpenClosedFilter = false;
            }
            else {

                if (map.get(restroom.fields.m_strType) == null) {
                    map.put(restroom.fields.m_strType, 0);
                }

                iTotal = map.get(restroom.fields.m_strType) + 1;
            }

            if (bOpenClosedFilter)
                map.put(restroom.fields.m_strType, iTotal);
        }

        // Copies the map entries into pairs so they can be sorted by count; HashMap iteration
        // order is not defined, so types with equal counts arrive in no fixed order.
        Set set = map.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry) iterator.next();
            arrCounters.add(Pair.create((String) mentry.getKey(), (Integer) mentry.getValue()));
        }

        // Descending by count: the pair with the larger second value sorts first. Collections.sort
        // is stable, so equal counts keep the order the map gave.
        Collections.sort(arrCounters, new Comparator<Pair<String, Integer>>() {
            @Override
            public int compare(Pair<String, Integer> first, Pair<String, Integer> second) {
                if (first.second < second.second) {
                    return 1;
                } else if (first.second > second.second) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // Cleared on every rebuild so the types folded into Other match only the current counts.
        WarehouseData.getIntance().m_arrListOtherCategory.clear();

        int iOtherValue = 0;
        int i = 0;
        int iGlobalTotal = 0;
        // Types past the third sorted position are not listed on their own.
        final int iMaxDisplayedTypes = 3;

        for (Pair<String, Integer> category : arrCounters) {
            if (i < iMaxDisplayedTypes) {
                MenuItem menuItem = menu.add(category.first + " (" + category.second + ")");
                menuItem.setIcon(R.drawable.ic_map_marker_all_type_restroom);
            }
            else
            {
                WarehouseData.getIntance().m_arrListOtherCategory.add(category.first);
                iOtherValue += category.second;
            }

            iGlobalTotal += category.second;
            i++;
        }

        // The Other item appears only when at least one count was folded into it.
        if (iOtherValue > 0) {
            MenuItem menuItem = menu.add(getActivity().getString(R.string.OtherType) + " (" + Integer.toString(iOtherValue) + ")");
            menuItem.setIcon(R.drawable.ic_map_marker_all_type_restroom);
        }

        // The All item, showing iGlobalTotal (the sum of every type's count), is added only when
        // the menu holds more than one item, so a lone type item gets no duplicate total.
        if (menu.size() > 1) {
            MenuItem menuItem = menu.add(getActivity().getString(R.string.RestroomAllType) + " (" + iGlobalTotal + ")");
            menuItem.setIcon(R.drawable.ic_map_marker_all_type_restroom);
        }


        // The last item is a toggle labelled with the state it switches to: while open and closed
        // restrooms are both shown it offers the probably-open label, otherwise it offers the
        // all-hours label.
        if ( WarehouseData.getIntance().m_ERestroomResearchStatus == WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpenAndClose) {
            MenuItem menuItem = menu.add(getActivity().getString(R.string.RestroomProbablyOpne));
            menuItem.setIcon(R.drawable.ic_access_time_black_24dp);
        } else {
            MenuItem menuItem = menu.add(getActivity().getString(R.string.RestroomAllOpenHours));
            menuItem.setIcon(R.drawable.ic_access_time_black_24dp);
        }

        return true;
    }


    /**
     * Decides from m_strHoraire and the current hour whether a restroom is open. Text equal to the
     * 24/24 string is always open; null, unknown or unrecognised text counts as closed. The hour
     * comes from formatting the current time with pattern HH, giving 0 to 23 in the default time
     * zone.
     */
    public boolean isOpen(RestroomsData restroom) {

        if (restroom.fields.m_strHoraire != null) {
            if(restroom.fields.m_strHoraire.compareTo(getString(R.string.RestroomOpenHours24_24)) == 0)
                return true;
            else if(restroom.fields.m_strHoraire.compareTo(getString(R.string.RestroomOpenHoursUnknonw)) != 0) {
                int iHoure = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));

                if(restroom.fields.m_strHoraire.compareTo(getString(R.string.RestroomOpenHours10_22)) == 0) {
                    // Hours 10 to 21 pass, so 21:59 gives true and 22:00 gives false.
                    return (iHoure > 9) && (iHoure < 22); // ouvert de 10h à 22h
                }

                // Hours 6 to 21 pass, so 5:59 gives false and 6:00 gives true.
                if(restroom.fields.m_strHoraire.compareTo(getString(R.string.RestroomOpenHours6_22)) == 0) {
                    return (iHoure > 5) && (iHoure < 22); // ouvert de 6h à 22h
                }

                if(restroom.fields.m_strHoraire.compareTo(getString(R.string.RestroomOpenHours6_1)) == 0) {
                    // Covers 6:00 until 0:59. For example, hour 0 gives true and hour 1 gives
                    // false.
                    return (iHoure < 1) || (iHoure >= 6);  // ouvert de 6h à 1h
                }
            }
        }

        return false;
    }

    /**
     * Label for the current selection: the chosen type name or the All string, with the
     * probably-open text appended while the Open status is on, as in "X - " followed by that text.
     */
    @Override
    String buildTextViewTypeData()
    {
        String strTypeData;
        if (WarehouseData.getIntance().m_strCurrentTypeRestroom.compareTo(getString(R.string.RestroomAllType)) == 0)
            strTypeData = getString(R.string.RestroomAllType);
        else
            strTypeData = WarehouseData.getIntance().m_strCurrentTypeRestroom;

        if(WarehouseData.getIntance().m_ERestroomResearchStatus == WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpen)
            strTypeData +=  " - " + getString(R.string.RestroomProbablyOpne);

        return strTypeData;

    }

    /**
     * Applies a dial-menu choice to WarehouseData. Either open-hours label flips the status
     * between Open and OpenAndClose. The All and Other labels are stored as given. Any other title
     * has its count suffix cut off by keeping the text up to one character before '(', so "Type
     * (4)" becomes "Type". The adapter then rebuilds its rows from the new state.
     */
    @Override
    void newTypeDataSelectedInDialMenu(String strTypeDataSelected){

        if (strTypeDataSelected.compareTo(getString(R.string.RestroomProbablyOpne)) == 0 || strTypeDataSelected.compareTo(getString(R.string.RestroomAllOpenHours)) == 0) {
            if (WarehouseData.getIntance().m_ERestroomResearchStatus == WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpen)
                WarehouseData.getIntance().m_ERestroomResearchStatus = WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpenAndClose;
            else
                WarehouseData.getIntance().m_ERestroomResearchStatus = WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpen;
        }
        else if (strTypeDataSelected.compareTo(getString(R.string.RestroomAllType)) == 0 || strTypeDataSelected.compareTo(getString(R.string.OtherType)) == 0)
            WarehouseData.getIntance().m_strCurrentTypeRestroom = strTypeDataSelected;
        else
            WarehouseData.getIntance().m_strCurrentTypeRestroom = strTypeDataSelected.substring(0, strTypeDataSelected.indexOf('(') - 1 );

        m_recyclerViewAdapterRestrooms.updateData();
        m_recyclerViewAdapterRestrooms.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {

        RestroomsData restroom = m_recyclerViewAdapterRestrooms.getData(position);
        // A position with no data yields null, and the click is ignored before any state is saved.
        if (restroom == null)
            return;

        // Saved for every handled click, whichever view was hit.
        setCurrentPositionList(position);

        switch (view.getId()) {
            // Tapping the row makes this restroom the single one shown by the map destination,
            // storing both its id and the object in WarehouseData before navigating.
            case R.id.llRowRestromm: {

                WarehouseData.getIntance().m_iLastIdRestroomListSelected = restroom.m_iId;
                WarehouseData.getIntance().m_RestroomDataAlone = restroom;

                if(WarehouseData.getIntance().m_RestroomDataAlone != null )
                    Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.navigation_restromm_google_map);
            }
            break;
            // The navigation button logs the click, records the id, and passes the coordinates
            // read from geo_point_2d through the shared latitude and longitude indexes to
            // MainActivity for directions.
            case R.id.ivToNavigation: {

                ((MainActivity) getActivity()).sendEventClickButton(getString(R.string.MsgToFireBaseSendNavigationToRestroom));

                WarehouseData.getIntance().m_iLastIdRestroomListSelected = restroom.m_iId;
                ((MainActivity) getActivity()).startGoogleMapDirection(restroom.fields.geo_point_2d[WarehouseData.LATITUDE_INDEX], restroom.fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX]);
            }
            break;
            // Sharing builds a plain-text ACTION_SEND intent from the restroom's share text and
            // wraps it in an untitled chooser so the user picks the target app.
            case R.id.ivShare: {

                ((MainActivity) getActivity()).sendEventClickButton(getString(R.string.MsgToFireBaseShareRestroomData));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String strInformationToShare = restroom.BuildShareInforation(getContext());
                sendIntent.putExtra(Intent.EXTRA_TEXT, strInformationToShare);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            }
            break;
        }
    }
}
