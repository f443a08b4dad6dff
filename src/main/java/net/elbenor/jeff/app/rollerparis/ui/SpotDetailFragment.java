/*
 * Shows the details of the spot stored in WarehouseData.m_spotAlone: its text fields, optional
 * extras, and a MapView centred on it with a marker. onCreateView inflates the layout and reads
 * the spot and the back destination; onResume fills the views and requests the map, and onMapReady
 * then sets up the camera and marker. MapView lifecycle calls are forwarded from onPause,
 * onDestroyView and onLowMemory. The back key, home and toolbar actions navigate, start directions
 * or share.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.spot.SpotData;
import net.elbenor.jeff.app.rollerparis.settings.SettingsData;

public class SpotDetailFragment extends Fragment implements OnMapReadyCallback  {

    /**
     * Destination for the back key and home; it defaults to the spot list unless WarehouseData
     * holds a positive id.
     */
    protected int          m_iRessourceBackId;
    protected MapView      m_mapView;
    protected SpotData     m_spotData;
    /**
     * Set only once onMapReady runs, and null until then.
     */
    protected GoogleMap    m_Map = null;
    protected Context      m_context;
    protected View         m_rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        m_iRessourceBackId = R.id.navigation_spot_list;
        m_context = getContext();
        // A value of 0 or below in WarehouseData means no override, so the spot list stays the
        // target.
        if(WarehouseData.getIntance().m_iRessourceBackId > 0 )
            m_iRessourceBackId = WarehouseData.getIntance().m_iRessourceBackId;

        m_rootView = inflater.inflate(R.layout.fragment_spot_detail, container, false);
        m_mapView = m_rootView.findViewById(R.id.mapView);
        m_mapView.onCreate(savedInstanceState);

        // Read once per view creation; if it is null, onResume leaves the screen before touching
        // any field.
        m_spotData = WarehouseData.getIntance().m_spotAlone;

        setHasOptionsMenu(true);

        // The root view must be focusable and focused to receive key events; otherwise the
        // back-key listener below never fires.
        m_rootView.setFocusableInTouchMode(true);
        m_rootView.requestFocus();

        m_rootView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Acting only on ACTION_UP handles each press once, since a press also sends
                // ACTION_DOWN; returning true consumes the event so the default back handling does
                // not also run.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
                    Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(m_iRessourceBackId);
                    return true;
                }
                return false;
            }
        } );

        return m_rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // No spot chosen when the app was restarted on this screen: back to where spots are loaded
        if(m_spotData == null) {
            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(m_iRessourceBackId);
            return;
        }

        ((MainActivity) getActivity()).sendEventDisplayFragment("Spot details");

        // The map loads asynchronously and onMapReady configures it; each resume requests it
        // again.
        m_mapView.getMapAsync(this);

        TextView tvName = m_rootView.findViewById(R.id.tvSpotName);
        tvName.setText(m_spotData.m_strName);

        TextView tvType = m_rootView.findViewById(R.id.tvSpotType);
        tvType.setText(m_spotData.m_strType + " - " + m_spotData.m_strDiscipline);

        TextView tvAdress = m_rootView.findViewById(R.id.tvSpotAdress);
        tvAdress.setText(m_spotData.m_strAdress + ", " + m_spotData.m_strZipcode + " " + m_spotData.m_strCity);

        // Optional fields are left as the layout defines them unless their text is non-empty;
        // non-empty ones are made visible and filled through format strings.
        if(!m_spotData.m_strComment.isEmpty()) {
            View viewDivider = m_rootView.findViewById(R.id.ivDividerComment);
            viewDivider.setVisibility(View.VISIBLE);

            TextView tvComment = m_rootView.findViewById(R.id.tvSpotComment);
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText(m_spotData.m_strComment);
        }

        if(!m_spotData.m_strLigth.isEmpty()) {
            TextView tvLight = m_rootView.findViewById(R.id.tvSpotLight);
            tvLight.setVisibility(View.VISIBLE);
            tvLight.setText(String.format(m_context.getString(R.string.SpotIsLight), m_spotData.m_strLigth));
        }

        if(!m_spotData.m_strEnvironement.isEmpty()) {
            TextView tvEnvironement = m_rootView.findViewById(R.id.tvSpotEnvironement);
            tvEnvironement.setVisibility(View.VISIBLE);
            tvEnvironement.setText(String.format(m_context.getString(R.string.SpotEnvironement), m_spotData.m_strEnvironement));
        }

        if(!m_spotData.m_strTarif.isEmpty()) {
            TextView tvTarif = m_rootView.findViewById(R.id.tvSpotAccess);
            tvTarif.setVisibility(View.VISIBLE);
            tvTarif.setText(String.format(m_context.getString(R.string.SpotAccess), m_spotData.m_strTarif));
        }

        // The web icon is wired and shown only when the spot has a URL, and a tap opens it with
        // ACTION_VIEW.
        if(!m_spotData.m_strUrl.isEmpty()) {
            ImageView imgWebLogo = m_rootView.findViewById(R.id.imgWebLogo);
            imgWebLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    Intent myWebLink = new Intent(Intent.ACTION_VIEW);
                    myWebLink.setData(Uri.parse(m_spotData.m_strUrl));
                    getActivity().startActivity(myWebLink);

                }
            });
            imgWebLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A MapView needs its host's lifecycle calls forwarded by hand, starting with pause here.
     */
    @Override
    public void onPause() {
        super.onPause();
        m_mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView belongs to the view, so it is released with it
        m_mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        m_mapView.onLowMemory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu so only this screen's toolbar entries show.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_toolbar_nav_share_setting, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {

            // The toolbar up arrow goes to the same destination as the back key.
            case android.R.id.home:
                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(m_iRessourceBackId);
                return true;

            case R.id.actionbar_navigation: {
                ((MainActivity)getActivity()).startGoogleMapDirection(m_spotData.m_fLatitude, m_spotData.m_fLongitude);
                return true;
            }

            case R.id.actionbar_share: {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String strInformationToShare = m_spotData.BuildShareInforation(getContext());
                sendIntent.putExtra(Intent.EXTRA_TEXT, strInformationToShare);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                getActivity().startActivity(shareIntent);
                return true;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The map is cleared first so a repeat callback after another resume does not stack a second
     * marker. The map type comes from the saved settings.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        m_Map = googleMap;
        m_Map.clear();
        m_Map.setMapType(SettingsData.getIntance(getContext()).GetCurrentMapTypeId());
        // Enabling my-location throws a SecurityException without the location permission, which
        // the user can revoke in the system settings.
        if(ActivityCompat.checkSelfPermission(m_context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(m_context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            m_Map.setMyLocationEnabled(true);
        }
        m_Map.getUiSettings().setZoomControlsEnabled(true);

        // Centres on the spot at zoom 11 without animation.
        CameraUpdate position = CameraUpdateFactory.newLatLngZoom(new LatLng(m_spotData.m_fLatitude, m_spotData.m_fLongitude), 11.0f);
        m_Map.moveCamera(position);

        // MapView.onResume is forwarded here, once the map is ready, rather than from the
        // fragment's onResume.
        m_mapView.onResume();

        // The marker takes the spot name as its title, and its info window opens at once so the
        // name shows without a tap.
        Marker marker = m_Map.addMarker(new MarkerOptions().position(new LatLng(m_spotData.m_fLatitude, m_spotData.m_fLongitude)).title(m_spotData.m_strName));
        marker.showInfoWindow();
    }
}
