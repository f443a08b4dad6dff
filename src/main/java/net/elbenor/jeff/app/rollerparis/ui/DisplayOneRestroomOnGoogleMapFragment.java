/*
 * Shows one restroom, read from the shared WarehouseData singleton field m_RestroomDataAlone, as a
 * single marker with a custom popup on the Google map. onCreateView sets the layout and navigation
 * ids that the parent fragment uses, and then hands over to it. The overridden hooks report
 * whether that restroom is present, navigate elsewhere when it is not, and place the marker.
 * addItemsOnMap builds the marker text, centres the camera and creates the popup manager. The
 * lifecycle and camera callbacks then show, hide and reposition that manager's popup.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.restrooms.RestroomsData;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

public class DisplayOneRestroomOnGoogleMapFragment extends DisplayOneItemOnGoogleMapFragment
{
    MarkerPopupManagerRestroom m_MarkerPopupManagerRestroom = null;

    public DisplayOneRestroomOnGoogleMapFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // These ids must be assigned before super.onCreateView, so they are already set while the
        // parent builds the view.
        m_iFragmentLayoutId = R.layout.fragment_data_google_map;
        m_iListFRagmentRessourceId = R.id.navigation_restrooms_list;
        m_iMapFragmentRessourceId = R.id.navigation_restromms_google_map;
        m_iBackKeyFragmemntRessourceId = R.id.navigation_restrooms_list;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean isDataAvailable()
    {
        // Only presence is checked; the restroom object itself comes from whatever screen stored
        // it in the singleton.
        return WarehouseData.getIntance().m_RestroomDataAlone != null;
    }
    @Override
    protected void startProcessToGetData()
    {
        // if data not available switch on restroom on google map fragement
        NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        // Navigates to the destination stored in m_iMapFragmentRessourceId in onCreateView.
        navController.navigate(m_iMapFragmentRessourceId);
    }

    @Override
    protected void addItemsOnMap()
    {
        RestroomsData aRestroom = WarehouseData.getIntance().m_RestroomDataAlone;
        if( aRestroom != null )
        {
            String strDescription = "";

            // m_strAdresse is dereferenced without a null check, while the arrondissement below is
            // checked for null. With an empty address the description starts with the hours line's
            // "\n".
            if( aRestroom.fields.m_strAdresse.isEmpty() == false )
            {
                strDescription = aRestroom.fields.m_strAdresse;
                if( aRestroom.fields.m_strArrondissement != null && aRestroom.fields.m_strArrondissement.isEmpty() == false )
                {
                    // For example, address "A" with arrondissement "75004" gives "A\n75004 Paris
                    // ", trailing space included.
                    strDescription += "\n" + aRestroom.fields.m_strArrondissement + " " + "Paris ";
                }
            }

            // Hours are shown only when they are non-null, non-empty and not equal to the "see
            // equipment file" resource text. Every other case falls back to the not-available
            // message, so a Horaire line is always appended.
            if( aRestroom.fields.m_strHoraire != null && aRestroom.fields.m_strHoraire.isEmpty() == false && aRestroom.fields.m_strHoraire.compareTo(getString(R.string.MsgOpenHoursSeeEquipementFile)) != 0 )
            {
                strDescription += "\nHoraire: " + aRestroom.fields.m_strHoraire;
            }
            else
            {
                strDescription += "\nHoraire: " + getString(R.string.MsgOpenHoursNotAvailable);
            }

            LatLng pos = new LatLng( aRestroom.fields.geo_point_2d[WarehouseData.LATITUDE_INDEX], aRestroom.fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX] );

            String strTitle = aRestroom.fields.m_strType;

            // A distance of zero or less adds no suffix. A distance of 12345 m becomes 12.345,
            // which is cut to "12.3 km".
            if(aRestroom.m_fDistance > 0 )
            {
                // keep the first 4 characters (or fewer, e.g. "0.5") and convert meter in km
                String strKm = Float.toString(aRestroom.m_fDistance / 1000);
                strTitle += " - " + strKm.substring(0, Math.min(4, strKm.length())) + " km";
            }


            BitmapDescriptor icon = Tools.vectorToBitmap(getActivity(),  R.drawable.ic_map_marker_all_type_restroom, ContextCompat.getColor(getContext(), R.color.colorGoogleMarker) );

            Marker marker = m_Map.addMarker(new MarkerOptions()
                    .position(pos)
                    .icon(icon)
                    .snippet(strDescription)
                    .title( strTitle ));

            // The tag carries the restroom data, so handlers that receive the Marker can get back
            // to it.
            marker.setTag(aRestroom);

            // Zoom 15 centres tightly on the single restroom.
            m_Map.moveCamera(CameraUpdateFactory.newLatLngZoom( pos , 15f));

            // A zero offset reduction means the popup offset is only the marker plus
            // arrow height.
            m_MarkerPopupManagerRestroom = new MarkerPopupManagerRestroom( m_Map, getActivity(),getView(), R.drawable.ic_map_marker_all_type_restroom, 0 );
            // The popup is opened at once, so the restroom details show without a tap.
            m_MarkerPopupManagerRestroom.showForNewMarker(marker);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((MainActivity) getActivity()).sendEventDisplayFragment("Restroom on Google map");

        // The manager exists only after addItemsOnMap has run, so an early resume does nothing
        // here.
        if( m_MarkerPopupManagerRestroom != null )
        {
            m_MarkerPopupManagerRestroom.show();
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        if( m_MarkerPopupManagerRestroom != null )
        {
            // Hiding dismisses the popup and drops it; the next show() rebuilds it for the same
            // stored marker.
            m_MarkerPopupManagerRestroom.hide();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // This expects addItemsOnMap to have created the manager. A new popup opens only when none
        // is showing.
        if( m_MarkerPopupManagerRestroom.isShowing() == false )
        {
            m_MarkerPopupManagerRestroom.showForNewMarker(marker);
        }

        // Returning true consumes the click, so the map's default marker behaviour (info window,
        // camera move) does not run.
        return true;
    }

    @Override
    public void onCameraMove()
    {
        // Keeps the popup pinned above the marker while the map pans or zooms, and dismisses it
        // when the marker leaves the visible region.
        m_MarkerPopupManagerRestroom.updatePositionPopup();
    }
    @Override
    public void onCameraIdle()
    {
    }
}
