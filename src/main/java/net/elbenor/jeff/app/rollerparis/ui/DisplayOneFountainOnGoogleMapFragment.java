/*
 * Map screen for a single fountain. When no fountain is picked, it hands control to the map of all
 * fountains instead. Otherwise addItemsOnMap builds one marker from the fountain's fields, adds
 * it, centers the camera on it and opens its popup through MarkerPopupManagerFountain. The popup
 * is then hidden on pause, shown again on resume, and moved along with every camera move.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.fountains.FountainData;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

/**
 * Map fragment for the single fountain picked in the list, WarehouseData.m_FountainDataAlone,
 * shown as one marker with its popup.
 */
public class DisplayOneFountainOnGoogleMapFragment extends DisplayOneItemOnGoogleMapFragment
{
    /**
     * Null until addItemsOnMap runs, which is why onResume and onPause check it before use.
     */
    MarkerPopupManagerFountain m_MarkerPopupManagerFountain = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // These ids are set before super.onCreateView: the list destination serves the toolbar
        // list and home items, and the map destination serves the case where no fountain is
        // picked.
        m_iFragmentLayoutId = R.layout.fragment_data_google_map;
        m_iListFRagmentRessourceId = R.id.navigation_fountains_list;
        m_iMapFragmentRessourceId = R.id.navigation_fountains_google_map;
        m_iBackKeyFragmemntRessourceId = R.id.navigation_fountains_list;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean isDataAvailable()
    {
        // Called when the map is ready; a false result leads to startProcessToGetData, and that
        // call navigates away.
        return WarehouseData.getIntance().m_FountainDataAlone != null;
    }

    @Override
    protected void startProcessToGetData()
    {
        // Without a picked fountain, the map of all fountains is shown instead
        Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(m_iMapFragmentRessourceId);
    }

    @Override
    void addItemsOnMap()
    {
        FountainData aFountain = WarehouseData.getIntance().m_FountainDataAlone;

        // Builds the popup text from the street. For example, odd number "12", street "rue X", zip
        // 75011 and commune "Paris" give "12 rue X\n75011 Paris".
        String strSnippet = aFountain.fields.m_strVoie != null ? aFountain.fields.m_strVoie : "";
        // The odd house number is used when present; the even one is used only when there is no
        // odd one.
        if( aFountain.fields.m_strNoVoieImpair != null )
        {
            strSnippet = aFountain.fields.m_strNoVoieImpair + " " + strSnippet;
        }
        else if( aFountain.fields.m_strNoVoiePair != null )
        {
            strSnippet = aFountain.fields.m_strNoVoiePair + " " + strSnippet;
        }
        // A zip code of zero or less leaves out the second line, commune included.
        if( aFountain.fields.m_iZipCode > 0 )
        {
            strSnippet += "\n" + aFountain.fields.m_iZipCode + " " + aFountain.fields.m_strCommune;
        }

        String strTitle = getString(R.string.fontainMarkerTitel);
        // A distance of zero or less means none has been computed, and the title then has no
        // distance.
        if( aFountain.m_fDistance > 0 )
        {
            // The distance is converted from metres to kilometres and cut to four characters. For
            // example, 1234.5 m gives "1.2345", then "1.23 km"; 12345 m gives "12.345", then "12.3
            // km".
            String strDistance = Float.toString(aFountain.m_fDistance / 1000);
            strTitle += " - " + (strDistance.length() >= 4 ? strDistance.substring(0, 4) : strDistance) + " km";
        }

        LatLng pos = new LatLng(aFountain.fields.geo_point_2d[WarehouseData.LATITUDE_INDEX], aFountain.fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX]);
        Marker marker = m_Map.addMarker(new MarkerOptions()
                .position(pos)
                .icon(Tools.vectorToBitmap(getActivity(), R.drawable.ic_map_marker_fountain, ContextCompat.getColor(getContext(), R.color.colorGoogleMarker)))
                .snippet(strSnippet)
                .title(strTitle));
        // The popup shares the fountain found in the tag
        marker.setTag(aFountain);

        // Zoom 15 centers the view closely on the single marker.
        m_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15f));

        // The popup manager needs the map and the fragment's view, so it can only be created here,
        // after the map is ready.
        m_MarkerPopupManagerFountain = new MarkerPopupManagerFountain(m_Map, getActivity(), getView(), R.drawable.ic_map_marker_fountain);
        m_MarkerPopupManagerFountain.showForNewMarker(marker);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((MainActivity) getActivity()).sendEventDisplayFragment("Fountain on Google map");

        if( m_MarkerPopupManagerFountain != null )
        {
            // The popup is opened again when the screen comes back, since onPause hid it.
            m_MarkerPopupManagerFountain.show();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if( m_MarkerPopupManagerFountain != null )
        {
            m_MarkerPopupManagerFountain.hide();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // A tap opens the popup only when none is showing. Returning true consumes the click, so
        // the map does not apply its own default marker behavior.
        if( m_MarkerPopupManagerFountain.isShowing() == false )
        {
            m_MarkerPopupManagerFountain.showForNewMarker(marker);
        }
        return true;
    }

    @Override
    public void onCameraMove()
    {
        // Keeps the popup placed over its marker while the camera moves.
        m_MarkerPopupManagerFountain.updatePositionPopup();
    }

    @Override
    public void onCameraIdle()
    {
    }
}
