/*
 * Shows the details of one association chosen in the list: its name, its activity, an optional
 * logo from the image cache, and contact icons that each open a dial, mail, web or social app
 * screen. onCreateView inflates the layout, starts the MapView and reads the selected record from
 * the shared warehouse. onResume fills the views and asks for the map, and onMapReady centres the
 * map on the association with a marker. The fragment's pause, destroy-view and low-memory
 * callbacks are passed on to the MapView. The back key and the toolbar home button both go to the
 * list screen, and the other toolbar actions start directions or a text share.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

import androidx.annotation.NonNull;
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
import net.elbenor.jeff.app.rollerparis.data.CacheStoreImage;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.associations.AssociationData;
import net.elbenor.jeff.app.rollerparis.settings.SettingsData;

public class AssociationDetailFragment extends Fragment implements OnMapReadyCallback{

    /**
     * Kept so that onResume and the click handlers can look up views long after onCreateView has
     * returned.
     */
    protected View m_rootView;
    /**
     * Stays null when the warehouse list is empty; onResume checks for that and leaves the screen
     * before any field is read.
     */
    protected AssociationData m_associationData;
    /**
     * A MapView needs its host to pass on lifecycle calls: onCreate here, onResume from
     * onMapReady, then onPause, onDestroy and onLowMemory.
     */
    protected MapView m_mapView;
    /**
     * Null until onMapReady has run, and replaced each time it runs.
     */
    protected GoogleMap m_Map = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        m_rootView = inflater.inflate(R.layout.fragment_association_detail, container, false);
        m_mapView = m_rootView.findViewById(R.id.mapView);
        // onCreate must reach the MapView before getMapAsync is called in onResume; the saved
        // state is passed on so the view can restore its own state.
        m_mapView.onCreate(savedInstanceState);

        // The selection is passed through the shared warehouse, not through navigation arguments,
        // so the list must set the index before navigating here; a stale or out-of-range index
        // throws on get(). The list is empty when the app was restarted on this screen.
        if(! WarehouseData.getIntance().m_arrAssociationData.isEmpty()){
            m_associationData = WarehouseData.getIntance().m_arrAssociationData.get(WarehouseData.getIntance().m_iLastIndexAssociationListSelected);
        }

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called.
        setHasOptionsMenu(true);

        // Key events only reach a view that can take focus and holds it; without these two lines
        // the back-key listener never fires.
        m_rootView.setFocusableInTouchMode(true);
        m_rootView.requestFocus();
        m_rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Only the key release navigates, so one press moves once. The press-down
                    // event returns false and goes on to the normal handling.
                    if(event.getAction() == KeyEvent.ACTION_UP){
                        NavController navigationController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
                        // The list is reached by navigating to its destination, not by popping the
                        // back stack.
                        navigationController.navigate(R.id.navigation_associations);
                        return true;
                    }
                }
                return false;
            }
        } );

        return m_rootView;
    }


    /**
     * Builds the same mailto intent as the email icon handler in onResume; Uri.fromParts puts the
     * address in the scheme-specific part.
     */
    public void OnClickSendEmail(View view){
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", m_associationData.m_strEmail, null));
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // No association to show: the list loads them again
        if(m_associationData == null){
            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.navigation_associations);
            return;
        }

        // The cast requires the host activity to be a MainActivity.
        MainActivity callingActivity = (MainActivity) getActivity();
        callingActivity.sendEventDisplayFragment("Association details : "+m_associationData.m_strName);

        // The map is set up later, in onMapReady. This request is made again on every resume,
        // which is why onMapReady clears the map first.
        m_mapView.getMapAsync(this);


        TextView tvTitle = m_rootView.findViewById(R.id.tvAssociationName);
        tvTitle.setText(m_associationData.m_strName);

        TextView tvActivity = m_rootView.findViewById(R.id.tvAssociationActivity);
        tvActivity.setText(m_associationData.m_strActivity);

        // The logo is set only when the URL is non-empty and the cache returns a bitmap; otherwise
        // the layout's image stays.
        if(!  m_associationData.m_strUrlIcon.isEmpty()){
            Bitmap bmpIcon = CacheStoreImage.getInstance().getImage(m_associationData.m_strUrlIcon, getContext());
            if(bmpIcon != null){
                ImageView imageViewIcon = m_rootView.findViewById(R.id.imgAssoLogo);
                imageViewIcon.setImageBitmap(bmpIcon);
            }
        }

        // Each contact icon below follows one rule: it is made visible and clickable only when its
        // field is non-empty, and otherwise stays as the layout declares it. Every string field
        // must be non-null, because isEmpty throws on null.
        if(! m_associationData.m_strPhone.isEmpty()){
            ImageView imageViewPhone = m_rootView.findViewById(R.id.imgPhoneLogo);
            imageViewPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so it needs no call permission.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +  m_associationData.m_strPhone));
                    getActivity().startActivity(intent);
                }
            });
            imageViewPhone.setVisibility(View.VISIBLE);
        }

        if(! m_associationData.m_strTwitterProfile.isEmpty()){
            ImageView imageViewTwitter = m_rootView.findViewById(R.id.imgTwitterLogo);
            imageViewTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + m_associationData.m_strTwitterProfile)));
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + m_associationData.m_strTwitterProfile)));
                    }
                }
            });
            imageViewTwitter.setVisibility(View.VISIBLE);
        }

        if(! m_associationData.m_strInstagramProfile.isEmpty()){
            ImageView imageViewInstagram = m_rootView.findViewById(R.id.imgInstagramLogo);
            imageViewInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent likeIng = new Intent(Intent.ACTION_VIEW);
                        likeIng.setData(Uri.parse("http://instagram.com/_u/"+m_associationData.m_strInstagramProfile));
                        // Setting the package limits the intent to that app; if the app is absent,
                        // startActivity throws and the catch opens the plain web address.
                        likeIng.setPackage("com.instagram.android");
                        startActivity(likeIng);
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + m_associationData.m_strInstagramProfile)));
                    }
                }
            });
            imageViewInstagram.setVisibility(View.VISIBLE);
        }

        if(! m_associationData.m_strUrlYoutube.isEmpty()){
            ImageView imageViewYoutube = m_rootView.findViewById(R.id.imgYouTubeLogo);
            imageViewYoutube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent likeIng = new Intent(Intent.ACTION_VIEW);
                        likeIng.setData(Uri.parse(m_associationData.m_strUrlYoutube));
                        // Same two steps for the video link: first the app package, then any
                        // handler for the same URL.
                        likeIng.setPackage("com.google.android.youtube");
                        startActivity(likeIng);
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_associationData.m_strUrlYoutube)));
                    }
                }
            });
            imageViewYoutube.setVisibility(View.VISIBLE);
        }

        if(! m_associationData.m_strEmail.isEmpty()){
            // Builds the same mailto intent as OnClickSendEmail.
            ImageView imageViewEmail = m_rootView.findViewById(R.id.imgEamilLogo);
            imageViewEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", m_associationData.m_strEmail, null));
                    getActivity().startActivity(intent);
                }
            });
            imageViewEmail.setVisibility(View.VISIBLE);
        }

        if(! m_associationData.m_strUrl.isEmpty()){
            ImageView imageViewWeb = m_rootView.findViewById(R.id.imgWebLogo);
            imageViewWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The stored URL is parsed as it is, with no scheme added.
                    intent.setData(Uri.parse(m_associationData.m_strUrl));
                    getActivity().startActivity(intent);
                }
            });
            imageViewWeb.setVisibility(View.VISIBLE);
        }

        if(! m_associationData.m_strUrlFacebook.isEmpty()){
            ImageView imageViewFB = m_rootView.findViewById(R.id.imgFacebookLogo);
            imageViewFB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent Social = null;
                    try {
                        // Throws if the Facebook app is not installed
                        getContext().getPackageManager().getPackageInfo(
                                "com.facebook.katana", 0);
                        Social = new Intent(Intent.ACTION_VIEW,Uri.parse("fb://facewebmodal/f?href="+ m_associationData.m_strUrlFacebook));
                    }
                    catch (Exception e){
                        Social = new Intent(Intent.ACTION_VIEW, Uri.parse(m_associationData.m_strUrlFacebook));
                    }
                    getActivity().startActivity(Social);
                }
            });
            imageViewFB.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause is passed on here, but the MapView's onResume is passed on from onMapReady, not
        // from this fragment's onResume.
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
        // Passes the low-memory signal on to the MapView, as its lifecycle rule requires.
        m_mapView.onLowMemory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only this
        // screen's toolbar items show; the menu is inflated with the activity's inflater.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_toolbar_nav_share_setting, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home arrow goes to the list, the same as the back key.
            case android.R.id.home:
                NavController navigationController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
                navigationController.navigate(R.id.navigation_associations);
                return true;

            case R.id.actionbar_navigation:
                MainActivity callingActivity = (MainActivity) getActivity();
                // Directions use the association's stored coordinates, so m_associationData must
                // have been loaded.
                callingActivity.startGoogleMapDirection(m_associationData.m_fLatitude, m_associationData.m_fLongitude);
                return true;

            case R.id.actionbar_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is built by the association record from the context's resources.
                sendIntent.putExtra(Intent.EXTRA_TEXT, m_associationData.BuildShareInforation(getContext()));
                sendIntent.setType("text/plain");

                // A null chooser title still shows the system chooser rather than a default app.
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                getActivity().startActivity(shareIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        m_Map = googleMap;
        // getMapAsync runs on every resume, so clearing removes the marker left by an earlier call
        // before a new one is added.
        m_Map.clear();

        // The map type id comes from the settings and is passed straight to setMapType.
        int iMapId = SettingsData.getIntance(getContext()).GetCurrentMapTypeId();
        m_Map.setMapType(iMapId);
        // Needs location permission granted beforehand, which the user can revoke in the system
        // settings; without it this call throws a SecurityException.
        if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            m_Map.setMyLocationEnabled(true);
        }
        m_Map.getUiSettings().setZoomControlsEnabled(true);

        // Centres on the association at a fixed zoom level of 11.
        m_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(m_associationData.m_fLatitude, m_associationData.m_fLongitude), 11));

        // The MapView is resumed only once the map is ready, so its onResume follows each
        // getMapAsync callback.
        m_mapView.onResume();

        // showInfoWindow opens the name-and-address bubble at once, without waiting for a tap on
        // the marker.
        googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(m_associationData.m_fLatitude, m_associationData.m_fLongitude))
                .title(m_associationData.m_strName)
                .snippet(m_associationData.m_strAdress))
                .showInfoWindow();
    }

}
