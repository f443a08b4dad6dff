/*
 * Abstract base for map screens that show many items as clustered markers, with a FabSpeedDial
 * menu for picking the kind of data and a text view naming the current kind. Subclasses fill the
 * dial, build the markers and react to a dial choice. They may also override the type label and
 * the choice to keep the last item position. addItemsOnMap creates or reuses the cluster manager,
 * asks the subclass for markers, and fits the camera to the collected bounds unless another
 * centring rule applies. A dial selection records the choice, rebuilds the markers and refreshes
 * the label.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.internal.NavigationMenu;
import com.google.maps.android.clustering.ClusterManager;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

abstract class DisplaySeveralItemsOnGoogleMapFragment extends DisplayDataOnGoogleMapWithGetDataFragment implements FabSpeedDial.MenuListener
{
    /**
     * Created once, on the first addItemsOnMap, and cleared and refilled on later calls.
     */
    protected ClusterManager<MarkerMapItem> m_ClusterManager;
    /**
     * Created lazily and never reset in this class, so points added to it stay across calls.
     */
    protected LatLngBounds.Builder m_builder = null;
    protected TextView m_tvTypeItem;
    protected FabSpeedDial m_fabSpeedDial;
    /**
     * Set by subclasses; the toolbar list action navigates to it.
     */
    protected int m_iListFragmentRessourceId;
    /**
     * Drawable used for the default marker icon; subclasses must set it before addItemsOnMap.
     */
    protected int m_iDefaultIconMarkerMap;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The parent must inflate first, because the views below are looked up in its root.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        m_tvTypeItem = root.findViewById(R.id.tvType);

        m_fabSpeedDial = root.findViewById(R.id.fab_speed_dial);
        m_fabSpeedDial.setMenuListener(this);

        // Needs m_tvTypeItem, so it must come after the lookup above.
        updateTextViewTypeItem();

        return root;
    }

    @Override
    public void addItemsOnMap()
    {
        BitmapDescriptor icon = Tools.vectorToBitmap(getActivity(),  m_iDefaultIconMarkerMap, ContextCompat.getColor(getContext(), R.color.colorGoogleMarker) );

        if( m_ClusterManager != null )
        {
            // Clearing on reuse stops repeated calls from piling up duplicate items.
            m_ClusterManager.clearItems();
        }
        else
        {
            m_ClusterManager = new ClusterManager<MarkerMapItem>( getActivity(), m_Map);
            // The renderer and its icon are set only when the manager is created, so later icon
            // changes are not picked up.
            CustomClusterRenderer renderer = new CustomClusterRenderer(getActivity(), m_Map, m_ClusterManager, icon );
            m_ClusterManager.setRenderer(renderer);
        }

        if( m_builder == null)
        {
            m_builder = new LatLngBounds.Builder();
        }

        // update cluster depend of user choice
        buildAllMarkerMap();

        // The bounds fit is skipped when the parent centres on the user's position, or when a
        // subclass keeps the last item position.
        if( isCenterOnMyPosition() == false )
        {
            boolean bSetPositionDownToCenterPositionOnParis = IsSetLastItemPosition();
            if( bSetPositionDownToCenterPositionOnParis == false )
            {
                try
                {
                    // build boundary around datas position
                    LatLngBounds bounds = m_builder.build();

                    // update zoom on new bounds
                    // update camera: padding = 10%
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                    // The padding is 10% of screen width, for example 108 px on a 1080 px wide
                    // screen.
                    int iPadding = (dm.widthPixels * 10) / 100;
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, iPadding);

                    m_Map.moveCamera(cu);
                }
                catch (Exception  ex)
                {
                    // if bug when compute bounds
                    m_Map.moveCamera( CameraUpdateFactory.newLatLngZoom( new LatLng(WarehouseData.getIntance().m_dCenterPositionFountainLatitude, WarehouseData.getIntance().m_dCenterPositionFountainLongitude), 13f) );
                }
            }
        }

        setHasOptionsMenu(true);
        m_mapView.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.actionbar_list_items)
        {

            NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
            // Destination id comes from the subclass field m_iListFragmentRessourceId.
            navController.navigate(m_iListFragmentRessourceId);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void updateTextViewTypeItem()
    {
        String strType = buildTypeMessage();
        m_tvTypeItem.setText(strType);
    }
    protected String buildTypeMessage()
    {
        // Default label is empty; subclasses override it to name the current type.
        return "";
    }

    abstract void SetDataToDialMenu(NavigationMenu navigationMenu);
    abstract void buildAllMarkerMap();
    abstract void newTypeDataSelectedInDialMenu( String strTitleMenuSelected);

    @Override
    public void onMenuClosed()
    {

    }
    @Override
    public boolean onPrepareMenu(NavigationMenu navigationMenu)
    {
        // Returning true lets the dial menu open after the subclass has filled it.
        SetDataToDialMenu( navigationMenu );
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem)
    {
        String strTitleMenuSelected = menuItem.getTitle().toString();

        // The menu title is the only key passed to the subclass, so titles must be unique among
        // the dial items.
        newTypeDataSelectedInDialMenu(strTitleMenuSelected);

        // force to refresh markers
        buildAllMarkerMap();

        // udpate text view type
        updateTextViewTypeItem();

        // return keep popup menu opened = false
        return false;
    }
    protected boolean IsSetLastItemPosition()
    {
        // Default false keeps the bounds fit in addItemsOnMap.
        return false;
    }
}
