/*
 * Shows one ramble's details, with its start point on an embedded map, and offers toolbar actions
 * to return to the list, start directions or share the ramble as text. onCreateView picks the
 * ramble from the shared WarehouseData list, at the index the list screen stored on a row click.
 * If that list is empty, the field stays null and onResume sends the user back to the list screen.
 * Otherwise onResume fills the text views and requests the map; the map callback centres the
 * camera and drops a marker. Each fragment lifecycle call is forwarded to the MapView by hand.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.Manifest;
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
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.rambles.RambleData;

public class RambleDetailFragment extends Fragment implements OnMapReadyCallback {
    protected View m_rootView = null;
    protected GoogleMap m_Map = null;
    protected MapView m_mapView = null;
    /**
     * This stays null when the shared list was empty in onCreateView. onResume returns before
     * getMapAsync in that case, so onMapReady only runs with a ramble set.
     */
    protected RambleData m_rambleData = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init view
        m_rootView = inflater.inflate(R.layout.fragment_ramble_detail, container, false);
        m_mapView = m_rootView.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded by hand: onCreate here, onResume once the map is
        // ready, and onPause, onDestroy and onLowMemory below.
        m_mapView.onCreate(savedInstanceState);

        // init variable; the list is empty when the app was restarted on this screen
        if (!WarehouseData.getIntance().m_arrListRambles.isEmpty()) {
            // RambleListFragment.onItemClick stores this index just before it navigates here.
            m_rambleData = WarehouseData.getIntance().m_arrListRambles.get(WarehouseData.getIntance().m_iCurrentPositionRambleList);
        }

        // say to system that we implement options menu
        setHasOptionsMenu(true);

        // intercept back button
        m_rootView.setFocusableInTouchMode(true);
        // The root view needs focus in touch mode to receive key events; without it the back key
        // listener below would never fire.
        m_rootView.requestFocus();
        m_rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The key-down event returns false and goes on to other handlers. Only the
                    // release navigates and consumes the event.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // go to list
                        NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
                        // The back key goes to the ramble list destination by an explicit
                        // navigation.
                        navController.navigate(R.id.navigation_ramble_list);
                        return true;
                    }
                }
                return false;
            }
        });

        return m_rootView;
    }

    public void onResume() {
        super.onResume();

        // No ramble to show: the list loads the rambles again
        if (m_rambleData == null) {
            // Leaving here also skips getMapAsync and the text filling, which both need the
            // ramble.
            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.navigation_ramble_list);
            return;
        }

        // send data For Firebase
        ((MainActivity) getActivity()).sendEventDisplayFragment("Ramble details");

        // onMapReady is called back later, once the map is ready. Each resume asks again, so it
        // may run more than once.
        m_mapView.getMapAsync(this);

        // display data
        TextView text = m_rootView.findViewById(R.id.tvRambleName);
        text.setText(m_rambleData.m_strName);

        text = m_rootView.findViewById(R.id.tvRambleRythm);
        text.setText(String.format(getString(R.string.RambleRythm), m_rambleData.m_strRythm));

        text = m_rootView.findViewById(R.id.tvRambleDepatureDateTime);
        // The day is lower-cased, then placed with the departure hours into the two-argument
        // format string.
        text.setText(String.format(getString(R.string.RambleDepatureDateTime), m_rambleData.m_strWhen.toLowerCase(), m_rambleData.m_strDepartHours));

        text = m_rootView.findViewById(R.id.tvRambleDuration);
        text.setText(String.format(getString(R.string.RambleDuration), m_rambleData.m_strDuration));

        text = m_rootView.findViewById(R.id.tvRambleWhere);
        text.setText(m_rambleData.m_strWhere);

        // rider number
        if (!m_rambleData.m_strRiderNumber.isEmpty()) {
            text = m_rootView.findViewById(R.id.tvRambleNumRider);
            text.setVisibility(View.VISIBLE);
            text.setText(String.format(getString(R.string.RambleNumrider), m_rambleData.m_strRiderNumber));
        }

        // pause
        if (!m_rambleData.m_strPause.isEmpty()) {
            text = m_rootView.findViewById(R.id.tvRamblePause);
            text.setVisibility(View.VISIBLE);
            text.setText(String.format(getString(R.string.RamblePause), m_rambleData.m_strPause));
        }

        // cadence
        if (!m_rambleData.m_strCadence.isEmpty()) {
            text = m_rootView.findViewById(R.id.tvRamblePhilosophy);
            text.setVisibility(View.VISIBLE);
            text.setText(String.format(getString(R.string.RamblePhilosophy), m_rambleData.m_strCadence));
        }

        // type
        if (!m_rambleData.m_strType.isEmpty()) {
            text = m_rootView.findViewById(R.id.tvRambleType);
            text.setVisibility(View.VISIBLE);
            text.setText(String.format(getString(R.string.RambleType), m_rambleData.m_strType));
        }

        // Url
        if (!m_rambleData.m_strUrl.isEmpty()) {
            ImageView img = m_rootView.findViewById(R.id.imgWebLogo);
            img.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(m_rambleData.m_strUrl));
                    getActivity().startActivity(browserIntent);
                }
            });
            img.setVisibility(View.VISIBLE);
        }

        // Facebook
        if (!m_rambleData.m_strFacebookUrl.isEmpty()) {
            ImageView img = m_rootView.findViewById(R.id.imgFacebookLogo);
            img.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent facebookIntent;
                    try {
                        // is the Facbook App available ?
                        getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);

                        String facebookUrl = "fb://facewebmodal/f?href=" + m_rambleData.m_strFacebookUrl;
                        facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                    } catch (Exception ignored) {
                        facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_rambleData.m_strFacebookUrl));
                    }
                    getActivity().startActivity(facebookIntent);
                }
            });
            img.setVisibility(View.VISIBLE);
        }
    }

    public void onPause() {
        super.onPause();
        m_mapView.onPause();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The MapView belongs to the view, so it is released with it
        m_mapView.onDestroy();
    }

    public void onLowMemory() {
        super.onLowMemory();
        m_mapView.onLowMemory();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes the items already in the menu, so only this screen's toolbar
        // entries are shown.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_toolbar_nav_share_setting, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes to the list the same way as the back key.
            case android.R.id.home:
                NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
                navController.navigate(R.id.navigation_ramble_list);
                return true;
            case R.id.actionbar_navigation:
                ((MainActivity) getActivity()).startGoogleMapDirection(m_rambleData.m_fLatitude, m_rambleData.m_fLongitude);
                return true;
            case R.id.actionbar_share:
                // share ramble without piture !
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, m_rambleData.BuildShareInforation(getContext()));
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                getActivity().startActivity(shareIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        m_Map = googleMap;
        // Clearing removes the marker left by an earlier callback, since every resume requests the
        // map again.
        m_Map.clear();

        // For showing a move to my location button, unless the user revoked the location
        // permission in the system settings
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            m_Map.setMyLocationEnabled(true);
        }

        // For dropping a marker at a point on the Map
        m_Map.getUiSettings().setZoomControlsEnabled(true);
        // The camera is centred on the ramble's start point at zoom level 11.
        m_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(m_rambleData.m_fLatitude, m_rambleData.m_fLongitude), 11.0F));

        m_mapView.onResume();// needed to get the map to display immediately
        // showInfoWindow opens the marker's title bubble at once, without waiting for a tap.
        m_Map.addMarker(new MarkerOptions().position(new LatLng(m_rambleData.m_fLatitude, m_rambleData.m_fLongitude))
                .title(m_rambleData.m_strName)).showInfoWindow();
    }
}
