/*
 * Base fragment that owns a MapView and its GoogleMap: it passes the fragment's lifecycle calls on
 * to the MapView, asks for the map on the first resume, and sets the map up in onMapReady before
 * calling the subclass hook onActionWhenMapReady. It also runs the my-location request. A button
 * press sets m_bAskLocalisation and checks GPS; when GPS is on, onGpsSettingStatus starts
 * EasyWayLocation and, after one second without a fix, shows a progress dialog that can be
 * cancelled. currentLocation stores the fix in WarehouseData, moves the camera and calls
 * currentLocationUpdated. A receiver registered from resume to pause checks GPS again when the
 * providers change while a request is pending. Subclasses set the layout, menu and back-target ids
 * before onCreateView.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.example.easywaylocation.EasyWayLocation;
import com.example.easywaylocation.Listener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.hotmail.or_dvir.easysettings.pojos.EasySettings;

import net.prirara.gps.GpsStatusDetector;
import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.settings.SettingsData;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

public abstract class DisplayDataOnGoogleMapFragment extends Fragment implements OnMapReadyCallback,
                                                                                 GoogleMap.OnMyLocationButtonClickListener,
                                                                                 GpsStatusDetector.GpsStatusDetectorCallBack,
                                                                                 Listener {

  /**
   * Must be set by the subclass before onCreateView, which inflates it.
   */
  protected int                           m_iFragmentLayoutId;
  protected MapView                       m_mapView;
  protected GoogleMap                     m_Map = null;
  protected int                           m_iMenuToolbarRessourceId;
  /**
   * Zero leaves the back key to the system.
   */
  protected int                           m_iBackKeyFragmemntRessourceId = 0;
  protected EasyWayLocation               m_SimpleLocationGetter = null;
  private   GpsStatusDetector             mGpsStatusDetector;
  /**
   * True from a my-location request until GPS gives an answer; the receiver acts only while it is
   * set.
   */
  protected boolean                       m_bAskLocalisation = false;
  protected boolean                       m_bLocationCancel = false;
  /**
   * Null whenever no location dialog is open.
   */
  protected ProgressDialog                m_dialogProgressLocationUpdate = null;
  protected int                           m_iCurrentMapType = GoogleMap.MAP_TYPE_NORMAL;
  /**
   * Subclasses opt in; isCenterOnMyPosition does nothing unless this is true.
   */
  protected boolean                       m_bFragmentSupportCenterMapOnMyPosition = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    m_iCurrentMapType = SettingsData.getIntance(getContext()).GetCurrentMapTypeId();

    mGpsStatusDetector = new GpsStatusDetector(this);
    m_SimpleLocationGetter = new EasyWayLocation(getContext(), false, this);

    View root = inflater.inflate(m_iFragmentLayoutId, container, false);

    m_mapView = root.findViewById(R.id.mapView);
    // The MapView must receive onCreate with the saved state before the other lifecycle calls
    // passed on below.
    m_mapView.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    // Focus is needed for the key listener to receive the back key.
    root.setFocusableInTouchMode(true);
    root.requestFocus();
    root.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP navigates once per press rather than for both the down and the
        // up event.
        if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && m_iBackKeyFragmemntRessourceId != 0) {
          NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
          navController.navigate(m_iBackKeyFragmemntRessourceId);

          return true;
        }

        return false;
      }
    });

    return root;
  }

  @Override
  public void onResume(){
    super.onResume();

    // The first resume requests the map asynchronously; later resumes reapply the map type from
    // settings, which may have changed meanwhile, and resume the map view that onPause paused.
    GoogleMap map = m_Map;
    if(map != null) {
      m_iCurrentMapType = SettingsData.getIntance(getContext()).GetCurrentMapTypeId();
      map.setMapType(m_iCurrentMapType);
      m_mapView.onResume();

      // Can start a new location request when centering at start is enabled.
      isCenterOnMyPosition();
    }else{
      m_mapView.getMapAsync(this);
    }

    // Registered on every resume and unregistered on pause, so the two calls must stay paired.
    getActivity().registerReceiver(mGpsSwitchStateReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
  }

  @Override
  public void onStart(){
    super.onStart();
    m_mapView.onStart();
  }

  @Override
  public void onPause(){
    super.onPause();

    getActivity().unregisterReceiver(mGpsSwitchStateReceiver);
    m_mapView.onPause();
  }

  @Override
  public void onStop(){
    super.onStop();

    // Location updates stop whenever the fragment is no longer visible.
    m_SimpleLocationGetter.endUpdates();
    m_mapView.onStop();
  }

  @Override
  public void onDestroyView(){
    super.onDestroyView();
    // The map view goes with the fragment's view; a new view creates a new one.
    m_mapView.onDestroy();
  }

  @Override
  public void onLowMemory(){
    super.onLowMemory();
    m_mapView.onLowMemory();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
    // Removes items added by the activity or another fragment before inflating this fragment's
    // toolbar menu.
    menu.clear();

    getActivity().getMenuInflater().inflate(m_iMenuToolbarRessourceId, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item){
    int id = item.getItemId();

    switch (id){
      case R.id.actionbar_type_map:
        // The popup hangs from the toolbar item that was tapped.
        View anchor = getActivity().findViewById(R.id.actionbar_type_map);
        PopupMenu mapTypePopup = new PopupMenu(getContext(), anchor);
        // Offer every map type except the one currently displayed
        if(m_iCurrentMapType != GoogleMap.MAP_TYPE_NORMAL) {
          mapTypePopup.getMenu().add(Menu.NONE, R.id.typeMapPlan, 1, R.string.mapTypePlan);
        }
        if(m_iCurrentMapType != GoogleMap.MAP_TYPE_SATELLITE){
          mapTypePopup.getMenu().add(Menu.NONE, R.id.typeMapSatellite, 1, R.string.mapTypeSatellite);
        }
        if(m_iCurrentMapType != GoogleMap.MAP_TYPE_TERRAIN){
          mapTypePopup.getMenu().add(Menu.NONE, R.id.typeMapTerrain, 1, R.string.mapTypeTerrain);
        }
        if(m_iCurrentMapType != GoogleMap.MAP_TYPE_HYBRID){
          mapTypePopup.getMenu().add(Menu.NONE, R.id.typeMapHybride, 1, R.string.mapTypeHybride);
        }
        mapTypePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            // Before the map is ready only the choice is kept: onMapReady applies m_iCurrentMapType.
            switch (item.getItemId()) {
              case R.id.typeMapHybride:
                if(m_Map != null) m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                m_iCurrentMapType = GoogleMap.MAP_TYPE_HYBRID;
                m_mapView.invalidate();
                return true;

              case R.id.typeMapPlan:
                if(m_Map != null) m_Map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                m_iCurrentMapType = GoogleMap.MAP_TYPE_NORMAL;
                m_mapView.invalidate();
                return true;

              case R.id.typeMapSatellite:
                if(m_Map != null) m_Map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                m_iCurrentMapType = GoogleMap.MAP_TYPE_SATELLITE;
                m_mapView.invalidate();
                return true;

              case R.id.typeMapTerrain:
                if(m_Map != null) m_Map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                m_iCurrentMapType = GoogleMap.MAP_TYPE_TERRAIN;
                m_mapView.invalidate();
                return true;
            }
            // Ids not handled above are still reported as consumed.
            return true;
          }
        });

        mapTypePopup.show();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }



  @Override
  public void onMapReady(GoogleMap googleMap){
    m_Map = googleMap;
    // Clears any markers or shapes the map may still hold.
    m_Map.clear();

    // Without the location permission, which the user can revoke in the system settings, this
    // call throws a SecurityException.
    if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      m_Map.setMyLocationEnabled(true);
    }
    m_Map.getUiSettings().setZoomControlsEnabled(true);
    m_Map.setOnMyLocationButtonClickListener(this);
    // Applies the choice from settings, or from the popup if the user picked one before the map
    // was ready.
    m_Map.setMapType(m_iCurrentMapType);

    // Fixed starting view at zoom 11, shown before any position is known.
    m_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.85341, 2.3488), 11));

    // The first onResume ran before the map existed and so skipped m_mapView.onResume; it is
    // called here instead.
    m_mapView.onResume();

    onActionWhenMapReady();
  }

  @Override
  public void onGpsSettingStatus(boolean enabled) {
    // GPS has answered, so the receiver stops asking again.
    m_bAskLocalisation = false;

    if(enabled) {
      // Clearing the flag before requesting a fix lets the delayed check know whether a new
      // position has arrived; a cancel of an earlier request no longer holds.
      WarehouseData.getIntance().m_bLocationFind = false;
      m_bLocationCancel = false;

      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // The null check keeps a second dialog from stacking over one already shown; a fragment
          // left meanwhile has no context to show it in.
          if(isAdded() && m_dialogProgressLocationUpdate == null && WarehouseData.getIntance().m_bLocationFind == false) {
            m_bLocationCancel = false;
            m_dialogProgressLocationUpdate = new ProgressDialog(getContext());
            m_dialogProgressLocationUpdate.setMessage(getString(R.string.waitGetCurrentLocation));
            m_dialogProgressLocationUpdate.setCancelable(false);
            m_dialogProgressLocationUpdate.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                m_bLocationCancel = true;
                // The button dismissed the dialog: the next request shows a new one.
                m_dialogProgressLocationUpdate = null;
              }
            });
            m_dialogProgressLocationUpdate.show();
          }
        }
      }, 1000);

      // Starts right after the delayed check is posted, so a fix arriving within one second
      // prevents the dialog.
      m_SimpleLocationGetter.startLocation();
    }
  }

  @Override
  public void onGpsAlertCanceledByUser() {
    m_bAskLocalisation = false;
  }

  @Override
  public boolean onMyLocationButtonClick() {
    ((MainActivity)getActivity()).sendEventClickButton("Ask My location");

    // Set before the check so the receiver can ask again if the user turns GPS on from the system
    // settings.
    m_bAskLocalisation = true;
    mGpsStatusDetector.checkGpsStatus();

    // Returning true stops the map's default camera move; currentLocation moves the camera once a
    // fix arrives.
    return true;
  }

  @Override
  public void locationOn() {
  }

  @Override
  public void locationCancelled() {
  }

  @Override
  public void currentLocation(Location location) {
    // After the user cancels, later fixes are ignored until the user asks again.
    if(m_bLocationCancel) {
      return;
    }

    if(location != null){

      // Read by the delayed dialog check and by isCenterOnMyPosition.
      WarehouseData.getIntance().m_bLocationFind = true;

      if(m_dialogProgressLocationUpdate != null && m_dialogProgressLocationUpdate.isShowing()) {
        m_dialogProgressLocationUpdate.dismiss();
        m_dialogProgressLocationUpdate = null;
      }

      WarehouseData.getIntance().updatePosition(location);

      // Zooms to street level (15), closer than the starting zoom of 11.
      CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
      m_Map.animateCamera(update);

      currentLocationUpdated();

      // One fix per request: updates stop until the user asks again.
      m_SimpleLocationGetter.endUpdates();
    } else{
      // A null location shows a message instead of moving the map.
      Tools.ShowAlertDialog(getActivity(), getString(R.string.WaitForLocalisation));
    }
  }

  /**
   * Called at the end of onMapReady, once the map is set up.
   */
  protected abstract void onActionWhenMapReady();

  /**
   * Empty by default; subclasses override it to react to a new position.
   */
  protected void       currentLocationUpdated(){

  }

  private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Broadcasts without an action are ignored.
      if (intent.getAction() == null) {
        return;
      }

      // Checks GPS again only when it is now on and a request is still pending.
      if (intent.getAction().matches("android.location.PROVIDERS_CHANGED") && isGpsEnabled(getActivity()) && m_bAskLocalisation == true) {
        mGpsStatusDetector.checkGpsStatus();
      }
    }
  };


  protected boolean isCenterOnMyPosition() {
    if(m_bFragmentSupportCenterMapOnMyPosition) {
      // The setting is read from EasySettings and is off by default.
      boolean bCenterOnMyPositionAtStart = EasySettings.retrieveSettingsSharedPrefs(getContext()).getBoolean(getString(R.string.mapCenteringKey), false);

      // Requires an earlier fix, so centering never starts before the first position is known.
      if (bCenterOnMyPositionAtStart && WarehouseData.getIntance().m_bLocationFind) {
        onMyLocationButtonClick();
        return true;
      }
    }

    return false;
  }

  private boolean isGpsEnabled(Activity activity) {
    LocationManager locationManager = ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE) );
    // A missing LocationManager counts as GPS being off.
    return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }
}
