/*
 * Shows the spots stored in WarehouseData as clustered markers on the map, keeping only the spot
 * type chosen in the dial menu. isDataAvailable and startProcessToGetData are the data hooks: the
 * first checks the shared spot list, and the second starts a GetSpotDataAsyncTask whose callback
 * passes control to processToGetDataFinish. buildAllMarkerMap rebuilds the cluster items and
 * creates the marker popup manager the first time it runs. Each marker title carries its spot id,
 * which onMarkerClick parses to attach the matching SpotData and open the popup. On pause the
 * camera position goes to WarehouseData and the popup is hidden, and IsSetLastItemPosition later
 * restores that position.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.internal.NavigationMenu;

import java.util.ArrayList;
import java.util.Collections;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.spot.ComparatorSpot;
import net.elbenor.jeff.app.rollerparis.data.spot.GetSpotDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.data.spot.INotifyGetSpotDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.data.spot.SpotData;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

public class DisplayAllSpotsOnGoogleMapFragment extends DisplaySeveralItemsOnGoogleMapFragment implements INotifyGetSpotDataAsyncTask{

  /**
   * Null until the first buildAllMarkerMap, so every lifecycle and camera callback checks it
   * before use.
   */
  protected MarkerPopupManagerSpot       m_MarkerPopupManagerSpot;
  protected Context                    m_context;

  /**
   * Kept so onDestroyView can detach a fetch that is still running.
   */
  private GetSpotDataAsyncTask   m_getSpotDataAsyncTask;

  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    // Set before the super call so the inherited code that reads these ids finds them filled; back
    // and home both lead to the spot list.
    m_bFragmentSupportCenterMapOnMyPosition   = true;
    m_iBackKeyFragmemntRessourceId            = R.id.navigation_spot_list;
    m_iListFragmentRessourceId                = R.id.navigation_spot_list;
    m_iDefaultIconMarkerMap                   = R.drawable.ic_map_marker_spot;
    m_iGetDataDialogTextId                    = R.string.progressDlgMessageSpot;
    m_iFragmentLayoutId                       = R.layout.fragment_datas_google_map;
    m_iMenuToolbarRessourceId                 = R.menu.menu_toolbar_type_map_list_setting;

    m_context = getContext();

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onResume(){
    super.onResume();

    ((MainActivity)getActivity()).sendEventDisplayFragment("Spots on Google map");

    if(m_MarkerPopupManagerSpot != null) {
      m_MarkerPopupManagerSpot.show();
    }
  }

  @Override
  public void onDestroyView(){
    super.onDestroyView();
    // A fetch still running no longer calls back into the view that is gone
    if(m_getSpotDataAsyncTask != null) {
      m_getSpotDataAsyncTask.detach();
    }
  }

  @Override
  public void onPause(){
    super.onPause();

    if(m_Map != null) {
      // Read back by IsSetLastItemPosition so the map reopens where the user left it.
      WarehouseData.getIntance().m_LastSpotCameraPosition = m_Map.getCameraPosition();
    }

    if(m_MarkerPopupManagerSpot != null) {
      m_MarkerPopupManagerSpot.hide();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    boolean bIsToolbarItem = true;

    switch(id){
      case android.R.id.home:
        // Home navigates to the list fragment by id instead of popping the back stack.
        NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        navController.navigate(m_iListFragmentRessourceId);
        break;

      default:
        bIsToolbarItem = false;
    }

    // Items other than home go to the superclass, where the map-type item is handled.
    return bIsToolbarItem?true:super.onOptionsItemSelected(item);
  }




  @Override
  protected boolean isDataAvailable(){
      // An existing but empty list counts as no data, so the fetch runs again.
      return (WarehouseData.getIntance().m_arrListSpots != null && WarehouseData.getIntance().m_arrListSpots.size() > 0);
  }

  @Override
  protected void startProcessToGetData(){
    // The fragment is the listener, and GetSpotDataAsyncTaskFinish is its callback.
    m_getSpotDataAsyncTask = new GetSpotDataAsyncTask(getContext(), this);
    m_getSpotDataAsyncTask.execute();
  }

  @Override
  public void GetSpotDataAsyncTaskFinish(boolean bProcessOk){
    // The same finish path runs whatever bProcessOk says.
    processToGetDataFinish();
  }

  @Override
  protected String buildTypeMessage(){
    return WarehouseData.getIntance().m_strCurrentSpotType;
  }

  @Override
  protected boolean IsSetLastItemPosition() {
    // With no saved position this returns false and leaves the camera as it is.
    if(WarehouseData.getIntance().m_LastSpotCameraPosition != null) {
      CameraUpdate update = CameraUpdateFactory.newCameraPosition(WarehouseData.getIntance().m_LastSpotCameraPosition);
      m_Map.moveCamera(update);
      return true;
    }

    return false;
  }

  /**
   * Adds one cluster item for each spot of the current type, or for all spots when the type is the
   * SpotAllType string, and includes only those positions in newbuilder, so the bounds cover the
   * shown spots. A zero icon resource keeps the renderer already set.
   */
  protected void buildSpecificMarkerMap(ArrayList<SpotData> arrListSpots,
                                        LatLngBounds.Builder newbuilder,
                                        int iIconMarkerRessource){

    if(iIconMarkerRessource != 0) {
      BitmapDescriptor descriptor = Tools.vectorToBitmap(getActivity(), iIconMarkerRessource, ContextCompat.getColor(getContext(), R.color.colorGoogleMarker));
      CustomClusterRenderer renderer = new CustomClusterRenderer(getActivity(), m_Map, m_ClusterManager, descriptor);
      m_ClusterManager.setRenderer(renderer);
    }

    for(SpotData spotData:arrListSpots){
      String strCurrentUserStSpotType = WarehouseData.getIntance().m_strCurrentSpotType;
      if(strCurrentUserStSpotType.equals(getString(R.string.SpotAllType)) == false &&
         spotData.m_strType.equals(strCurrentUserStSpotType) == false){
        continue;
      }

      LatLng spotPosition = new LatLng(spotData.m_fLatitude, spotData.m_fLongitude);
      if(newbuilder != null){
          newbuilder.include(spotPosition);
      }

      // Without a discipline the snippet is empty and even the name is left out; otherwise it is
      // the name, a newline and the discipline.
      String strDiscipline = (spotData.m_strDiscipline == null || spotData.m_strDiscipline.isEmpty() == true)?"":spotData.m_strName + '\n' + spotData.m_strDiscipline;
      String strType = spotData.m_strType;

      // Example: 1234.5 m becomes "1.2345", which is cut to four characters as "1.23", giving
      // "<type> - 1.23 km"; 12345 m gives "12.3". A distance of zero adds no suffix.
      if(spotData.m_fDistance > 0.f){
        String strDistance = Float.toString(spotData.m_fDistance/1000.f);
        if(strDistance.length() >= 4) {
          strDistance = strDistance.substring(0, 3 + 1);
        }

        strType += " - " + strDistance + " km";
      }

      // Title format: "<type>::<spot id>", parsed back in onMarkerClick
      String strTitle = strType + "::" + Integer.toString(spotData.m_Id);

      MarkerMapItem item = new MarkerMapItem(spotData.m_fLatitude, spotData.m_fLongitude, strTitle, strDiscipline);
      m_ClusterManager.addItem(item);
    }
  }

  @Override
  protected void SetDataToDialMenu(NavigationMenu navigationMenu){
    // Example: types A with 3 and B with 5 give "A (3)", "B (5)", and then "<SpotAllType> (8)" as
    // the last item.
    int iNumberSpotTotal=0;
    for(Pair<String, Integer> pair: WarehouseData.getIntance().m_arrListSpotType){
      String strItemMenu = pair.first + " (" + pair.second + ")";
      navigationMenu.add(strItemMenu).setIcon(R.drawable.ic_spot);
      iNumberSpotTotal += pair.second;
    }

    navigationMenu.add(getActivity().getString(R.string.SpotAllType) + " (" + iNumberSpotTotal+ ")").setIcon(R.drawable.ic_spot);
  }

  @Override
  protected void newTypeDataSelectedInDialMenu(String strNewDataTypeSelected){
    // The earlier spot selection is dropped when the filter changes.
    WarehouseData.getIntance().m_iLastIdSpotListSelected = -1;

    if(strNewDataTypeSelected.compareTo(getString(R.string.SpotAllType)) == 0) {
      WarehouseData.getIntance().m_strCurrentSpotType = strNewDataTypeSelected;
    }else{
      // Strips the " (count)" suffix that SetDataToDialMenu appends: for "Park (5)", indexOf('(')
      // is 5 and substring(0, 4) gives "Park".
      WarehouseData.getIntance().m_strCurrentSpotType = strNewDataTypeSelected.substring(0, strNewDataTypeSelected.indexOf('(') - 1);
    }

    if(m_MarkerPopupManagerSpot != null){
      m_MarkerPopupManagerSpot.hide();
    }
  }

  private void sortData(ArrayList<SpotData> list){
    if(list.size() > 0){
      if(list.get(0).m_fDistance == 0.f) {
        Collections.sort(list, new ComparatorSpot(ComparatorSpot.EComparatorType.EComparatorZipCode));
      }else{
        Collections.sort(list, new ComparatorSpot(ComparatorSpot.EComparatorType.EComparatorDistance));
      }
    }
  }

  @Override
  protected void currentLocationUpdated(){
    // A new position changes the distances in the titles, so all markers are rebuilt.
    buildAllMarkerMap();
  }

  @Override
  protected void buildAllMarkerMap(){
    // Clearing first keeps a rebuild from adding the same spots twice; cluster() then redraws.
    m_ClusterManager.clearItems();

    buildSpecificMarkerMap(WarehouseData.getIntance().m_arrListSpots,
                           m_builder,
                           m_iDefaultIconMarkerMap);

    m_ClusterManager.cluster();

    // The popup offset is 150% of the type label's height, so a 40 px label gives 60.
    if(m_MarkerPopupManagerSpot == null){
      m_MarkerPopupManagerSpot = new MarkerPopupManagerSpot(m_Map,
                                                          getActivity(),
              getView(),
                                                          m_iDefaultIconMarkerMap,
                                                          (m_tvTypeItem.getHeight()*150)/100);
    }
  }

  @Override
  public boolean onMarkerClick(Marker marker){
    // A tap on the marker whose popup is already open closes it.
    if(m_MarkerPopupManagerSpot.isTheSameMarker(marker) == true && m_MarkerPopupManagerSpot.isShowing() == true){
      m_MarkerPopupManagerSpot.hide();
    }else{
      String strTitle = marker.getTitle();
      if(strTitle == null){
        return false;
      }

      // "Park - 1.23 km::42" splits into the text and "42". A cluster marker has no such title,
      // and returning false leaves its click to the map.
      String [] arrSnippedParts = strTitle.split("::");
      if(arrSnippedParts.length < 2){
        return false;
      }

      int iId = Integer.parseInt(arrSnippedParts[1]);
      // Ids below 0 or above the list size are refused.
      if(iId < 0 || iId > WarehouseData.getIntance().m_arrListSpots.size()){
        return false;
      }

      WarehouseData.getIntance().m_iLastIdSpotListSelected = iId;
      // The tag is set only when a spot's id matches; with no match the marker keeps its current
      // tag.
      for (SpotData spotData: WarehouseData.getIntance().m_arrListSpots){
        if(spotData.m_Id == iId){
          marker.setTag(spotData);
        }
      }

      m_Map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

      m_MarkerPopupManagerSpot.showForNewMarker(marker);
    }

    // Returning true consumes the click, so the map does not apply its own default marker
    // behavior.
    return true;
  }

  @Override
  public void onCameraMove(){
    if(m_MarkerPopupManagerSpot != null){
      // Keeps the popup attached to its marker while the camera moves.
      m_MarkerPopupManagerSpot.updatePositionPopup();
    }
  }

  @Override
  public void onCameraIdle(){
    if(m_ClusterManager == null){
      return;
    }

    // Forwarded so the cluster manager can recompute clusters for the new camera.
    m_ClusterManager.onCameraIdle();

    if(m_MarkerPopupManagerSpot != null && m_MarkerPopupManagerSpot.isShowing() == true){
      // Hide the popup once clustering has removed its marker from the map
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if(m_MarkerPopupManagerSpot == null){
            return;
          }

          // The marker is checked only after the delay, since reclustering may have swapped it for
          // a cluster.
          if(m_ClusterManager.getMarkerCollection().getMarkers().contains(m_MarkerPopupManagerSpot.getMarker()) == false){
            m_MarkerPopupManagerSpot.hide();
          }
        }
      }, 750);
    }
  }


}
