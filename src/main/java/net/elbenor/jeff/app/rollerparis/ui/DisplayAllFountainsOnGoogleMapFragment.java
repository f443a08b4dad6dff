package net.elbenor.jeff.app.rollerparis.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.internal.NavigationMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.fountains.ComparatorFountains;
import net.elbenor.jeff.app.rollerparis.data.fountains.FountainData;
import net.elbenor.jeff.app.rollerparis.data.fountains.GetFountainDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.data.fountains.INotifyGetFountainDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

public class DisplayAllFountainsOnGoogleMapFragment extends DisplaySeveralItemsOnGoogleMapFragment implements INotifyGetFountainDataAsyncTask
{
    protected MarkerPopupManagerFountain m_MarkerPopupManagerFountain = null;
    protected Context                    m_context;
    private   GetFountainDataAsyncTask   m_getFountainDataAsyncTask;

    @Override
    public View onCreateView(
        @NonNull
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState)
    {
        // Parameters definition
        m_bFragmentSupportCenterMapOnMyPosition = true;
        // These settings are read by the parent class while it builds the view, so they must be
        // assigned before the super call.
        m_iListFragmentRessourceId              = R.id.navigation_fountains_list;
        m_iDefaultIconMarkerMap                 = R.drawable.ic_map_marker_fountain;
        m_iGetDataDialogTextId                  = R.string.progressDlgMessageFountain;
        m_iFragmentLayoutId                     = R.layout.fragment_datas_google_map;
        m_iMenuToolbarRessourceId               = R.menu.menu_toolbar_type_map_list_setting;

        // Instance variables init
        m_context = this.getContext();

        // Create view
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called on fragment activation
     */
    @Override
    public void onResume()
    {
        super.onResume();

        ((MainActivity)getActivity()).sendEventDisplayFragment("Fountains on Google map");
        // Re-shows the popup that onPause hid, if a marker popup manager already exists.
        if (m_MarkerPopupManagerFountain != null) {m_MarkerPopupManagerFountain.show();}

        // We always show all data, so don't display the speed dial
        if (m_fabSpeedDial != null) {m_fabSpeedDial.setVisibility(View.GONE);}
        // We always show all data, so don't display the type of data
        if (m_tvTypeItem != null) {m_tvTypeItem.setVisibility(View.GONE);}
    }

    /**
     * Save last camera position on fragment deactivation
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // The camera position is kept in the shared data store, so the map reopens where it was
        // left.
        if (m_Map != null) {WarehouseData.getIntance().m_LastFountainCameraPosition = m_Map.getCameraPosition();}
        if (m_MarkerPopupManagerFountain != null) {m_MarkerPopupManagerFountain.hide();}
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A fetch still running no longer calls back into the view that is gone
        if (m_getFountainDataAsyncTask != null) {m_getFountainDataAsyncTask.detach();}
    }

    @Override
    protected boolean isDataAvailable()
    {
        return (WarehouseData.getIntance().m_arrListFountains != null && WarehouseData.getIntance().m_arrListFountains.size() > 0);
    }

    @Override
    protected void startProcessToGetData()
    {
        // The progress dialog is assumed to be created by the parent before this is called.
        m_dialogProgressGetData.show();

        // Launch fountain data GET task
        m_getFountainDataAsyncTask = new GetFountainDataAsyncTask(m_context, this);
        m_getFountainDataAsyncTask.execute();
    }

    @Override
    protected boolean IsSetLastItemPosition()
    {
        // Check if we have a previous camera position
        if (WarehouseData.getIntance().m_LastFountainCameraPosition != null) {
            // Moves the camera without animation to the saved view; returning false lets the
            // caller choose another position.
            final CameraUpdate camera = CameraUpdateFactory.newCameraPosition(
                WarehouseData.getIntance().m_LastFountainCameraPosition);
            m_Map.moveCamera(camera);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Build each specific marker map, from fountain datas
     */
    protected void buildSpecificMarkerMap()
    {
        // Set fountains icon
        BitmapDescriptor mapIcon = null;
        // Without an icon id, the cluster manager keeps its current renderer.
        if (m_iDefaultIconMarkerMap != 0) {
            mapIcon = Tools.vectorToBitmap(getActivity(), m_iDefaultIconMarkerMap,
                ContextCompat.getColor(getContext(), R.color.colorGoogleMarker));
            CustomClusterRenderer customClusterRenderer =
                new CustomClusterRenderer(getActivity(), m_Map, m_ClusterManager, mapIcon);
            m_ClusterManager.setRenderer(customClusterRenderer);
        }

        // Create all markers
        MarkerMapItem     markerMapItem = null;
        for (final FountainData fountainsItem : WarehouseData.getIntance().m_arrListFountains) {
            String          strSnipet    = "";
            final LatLng latLngPosition =
                new LatLng(fountainsItem.fields.geo_point_2d[WarehouseData.LATITUDE_INDEX],
                    fountainsItem.fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX]);
            // Compute position to see all markers on the zoom
            if (m_builder != null) {m_builder.include(latLngPosition);}

            // Build address for snipet
            if (fountainsItem.fields.m_strVoie != null && !fountainsItem.fields.m_strVoie.isEmpty()) {
                // The odd street number is preferred over the even one. Without a street name, the
                // snippet holds only the zip line, which begins with a newline.
                if (fountainsItem.fields.m_strNoVoieImpair != null) {
                    strSnipet = String.format("%1$s %2$s", fountainsItem.fields.m_strNoVoieImpair,
                        fountainsItem.fields.m_strVoie);
                } else if (fountainsItem.fields.m_strNoVoiePair != null) {
                    strSnipet = String.format("%1$s %2$s", fountainsItem.fields.m_strNoVoiePair,
                        fountainsItem.fields.m_strVoie);
                } else {
                    strSnipet = fountainsItem.fields.m_strVoie;
                }
            }
            if (fountainsItem.fields.m_iZipCode > 0) {
                // The zip line is added only when the zip code is positive, e.g. "\n75011 Paris".
                strSnipet = strSnipet + String.format("\n%1$d %2$s", fountainsItem.fields.m_iZipCode,
                    fountainsItem.fields.m_strCommune);
            }

            // Build title of the marker
            String strTitleMarker = getString(R.string.fontainMarkerTitel);
            // The distance is in metres and shown in km, cut to 4 characters: 1234.5 m gives
            // "1.2345", shown as "1.23 km".
            if (fountainsItem.m_fDistance > 0) {
                String strDistance = Float.toString(fountainsItem.m_fDistance / 1000);
                if (strDistance.length() >= 4) {
                    strTitleMarker += " - " + strDistance.substring(0, 4) + " km";
                } else {
                    strTitleMarker += " - " + strDistance + " km";
                }
            }

            // Add the data identifier to the marker title, to find it later
            strTitleMarker += "::" + Integer.toString(fountainsItem.m_Id);
            // Add the new marker
            markerMapItem = new MarkerMapItem(fountainsItem.fields.geo_point_2d[WarehouseData.LATITUDE_INDEX],
                fountainsItem.fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX], strTitleMarker,
                strSnipet);
            m_ClusterManager.addItem(markerMapItem);
        }
    }

    /**
     * Set data to the speed dial menu. Not used in this fragment.
     */
    @Override
    protected void SetDataToDialMenu(
        @NonNull
        final NavigationMenu menu)
    {
    }

    /**
     * We have selected a new type of data to display, reset the list position.
     *
     * @param strSelectedType, type selected
     */
    @Override
    protected void newTypeDataSelectedInDialMenu(final String strSelectedType)
    {
        // Any type change sends the fountain list back to its first position.
        WarehouseData.getIntance().m_iCurrentPositionFounctainList = 0;
    }

    /**
     * Build the type string to display into the list, depending of current filters. Not used in this fragment.
     *
     * @return the specific message
     */
    @Override
    protected String buildTypeMessage()
    {
        return "";
    }

    /**
     * Sort the data list, depending of data
     *
     * @param arrListFountains, the list that need to be sorted
     */
    @SuppressWarnings("unused")
    private void sortData(final ArrayList<FountainData> arrListFountains)
    {
        // If the list is empty, no reason to go further
        if (arrListFountains.size() <= 0) {
            return;
        }

        // Only the first item's distance decides the sort: zero means no location is known.
        if (arrListFountains.get(0).m_fDistance == 0f) {
            // Without distance information, sort by zip code
            Collections.sort(arrListFountains,
                new ComparatorFountains(ComparatorFountains.EComparatorType.EComparatorZipCode));
        } else {
            // Sort the list by distance
            Collections.sort(arrListFountains,
                new ComparatorFountains(ComparatorFountains.EComparatorType.EComparatorDistance));
        }
    }

    /**
     * Current location has changed
     */
    @Override
    protected void currentLocationUpdated()
    {
        // Markers are rebuilt on every location change so that the distances in their titles are
        // refreshed.
        buildAllMarkerMap();
    }

    @Override
    protected void buildAllMarkerMap()
    {
        // Old items are cleared first so markers are not duplicated, and cluster() then redraws
        // the map.
        m_ClusterManager.clearItems();

        buildSpecificMarkerMap();

        m_ClusterManager.cluster();

        if (m_MarkerPopupManagerFountain == null) {
            // The popup manager is created only once and reused on every rebuild.
            m_MarkerPopupManagerFountain =
                new MarkerPopupManagerFountain(m_Map, getActivity(), getView(),
                    m_iDefaultIconMarkerMap);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////
    //
    //  Public methods
    //
    /////////////////////////////////////////////////////////////////////////////////////
    // INotifyGetFountainDataAsyncTask

    /**
     * Notify when getting fountain datas task is finish
     *
     * @param bSuccess, true if GET process is finish and datas have been moved to right location, meaning there were no error
     */
    @Override
    public void GetFountainDataAsyncTaskFinish(final boolean bSuccess)
    {
        // The success flag is ignored; the parent's finish handling runs in both cases.
        processToGetDataFinish();
    }

    // Google map OnMarkerClickListener implementation

    /**
     * Call when the user clicks on a marker
     *
     * @param marker, the clicked marker
     * @return true if the event is consumed
     */
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Manage when the marker is selected again (deselect it)
        if (m_MarkerPopupManagerFountain.isTheSameMarker(marker) &&
            m_MarkerPopupManagerFountain.isShowing()) {
            // Clicking the marker whose popup is open closes the popup.
            m_MarkerPopupManagerFountain.hide();
        } else {
            // Catch the selected marker, and get datas
            final String strTitle = marker.getTitle();
            if (strTitle == null) {
                return false;
            }
            final String delims   = "::";
            // For a title like "Fountain - 1.23 km::42", split[1] is "42". The id is then checked
            // against the list size, not against the stored ids.
            final String[] split         = strTitle.split(delims);
            if (split.length < 2) {
                return false;
            }
            final int iSelectedDataId = Integer.parseInt(split[1]);
            if (iSelectedDataId < 0 ||
                iSelectedDataId > WarehouseData.getIntance().m_arrListFountains.size()) {
                return false;
            }
            // Find the corresponding fountain in the fountain datas to display marker popup
            final Iterator<FountainData> it = WarehouseData.getIntance().m_arrListFountains.iterator();
            while (it.hasNext()) {
                final FountainData fountainData = it.next();
                // The loop carries on after a match, so if ids repeat, the last matching fountain
                // becomes the tag.
                if (fountainData.m_Id == iSelectedDataId) {
                    marker.setTag(fountainData);
                }
            }

            // Center the map to this marker
            m_Map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

            // Show the marker popup window
            m_MarkerPopupManagerFountain.showForNewMarker(marker);
        }

        // Return true to indicate that we have consumed the event, so the default
        // behavior (camera move and marker's info window) does not occur.
        return true;
    }

    /**
     * Update the map marker popup information window position when user move on the map
     */
    @Override
    public void onCameraMove()
    {
        // Update marker popup position
        if (m_MarkerPopupManagerFountain != null) {m_MarkerPopupManagerFountain.updatePositionPopup();}
    }

    /**
     * When the map camera don't moove anymore, notice the cluster manager and check if the current displayed marker still exist
     */
    @Override
    public void onCameraIdle()
    {
        if (m_ClusterManager == null) {return;}
        m_ClusterManager.onCameraIdle();
        // Only when a popup is showing: after reclustering, its marker may have been merged into a
        // cluster.
        if (m_MarkerPopupManagerFountain != null && m_MarkerPopupManagerFountain.isShowing()) {
            // The check waits 750 ms so the cluster renderer can update its marker collection
            // first.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    // If the current marker doesn't exist anymore, hide its popup
                    if (m_MarkerPopupManagerFountain != null &&
                        !m_ClusterManager.getMarkerCollection().getMarkers()
                             .contains(m_MarkerPopupManagerFountain.getMarker())) {
                        m_MarkerPopupManagerFountain.hide();
                    }
                }
            }, 750);
        }
    }
}
