/*
 * Shared list screen that subclasses fill in through five abstract hooks. onCreateView builds the
 * recycler view, the type label and the speed dial, and asks the hooks for the saved row and the
 * label text. The dial's prepare and selection callbacks forward to the hooks and then refresh the
 * label. The location toolbar item first asks GpsStatusDetector whether GPS is on; only an enabled
 * answer starts EasyWayLocation. Its first non-null fix updates WarehouseData's position, calls
 * positionUpdated and stops the updates. Subclasses must set the toolbar menu, the map destination
 * and the back-key flag before onCreateView reads them.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.easywaylocation.EasyWayLocation;
import com.example.easywaylocation.Listener;
import com.google.android.material.internal.NavigationMenu;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import net.prirara.gps.GpsStatusDetector;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;

/**
 * Base of the list screens: a recycler view back at its saved position, a speed dial to filter
 * the data by type with the current type shown above the list, and a toolbar to sort, locate
 * the user or go to the map.
 */
abstract class DisplayDataOnListFragment extends Fragment implements FabSpeedDial.MenuListener,
                                                                    GpsStatusDetector.GpsStatusDetectorCallBack,
                                                                    Listener
{
    /**
     * Navigation destination reached both from the map toolbar item and, when
     * m_bIsCatchBackBoutonEvent is set, from the back key.
     */
    protected int              m_iIdDisplayDatasOnGoogleMap;
    /**
     * Read only inside onCreateView, so a subclass must set it before calling super.onCreateView
     * for the back key to lead to the map.
     */
    protected boolean          m_bIsCatchBackBoutonEvent = false;
    protected RecyclerView     m_recyclerView;
    /**
     * Menu resource inflated into the toolbar by onCreateOptionsMenu; it must contain the sort,
     * location and map item ids that onOptionsItemSelected handles.
     */
    protected int              m_iToolbarRessourceId;
    protected FabSpeedDial     m_fabSpeedDial;
    protected TextView         m_tvTypeData;
    /**
     * Answers checkGpsStatus through onGpsSettingStatus; it is the first step of every location
     * request made from the toolbar.
     */
    private GpsStatusDetector  m_GpsStatusDetector;
    /**
     * Started only after GPS is reported enabled, and stopped after the first usable fix or when
     * the fragment stops.
     */
    private EasyWayLocation    m_SimpleLocationGetter;

    /**
     * Fills the dial menu with the data types; its result is returned as is from onPrepareMenu.
     */
    abstract boolean SetDataToDialMenu(NavigationMenu menu);
    abstract String buildTextViewTypeData();
    /**
     * Receives the title of the tapped dial item; the label above the list is rebuilt right after
     * this call returns.
     */
    abstract void newTypeDataSelectedInDialMenu(String strTitleMenuSelected);
    /**
     * Read once per onCreateView to scroll back to the row that was in use.
     */
    abstract int getCurrentPositionList();
    abstract void setCurrentPositionList(int iPosition);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_datas_list, container, false);

        // Both helpers are created again for each new view, so they are bound to this fragment as
        // their callback.
        m_GpsStatusDetector = new GpsStatusDetector(this);
        m_SimpleLocationGetter = new EasyWayLocation(getContext(), false, this);

        m_recyclerView = root.findViewById(R.id.rvDatas);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        m_recyclerView.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default.
        m_recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
        // The list comes back on the row last used
        layoutManager.scrollToPosition(getCurrentPositionList());

        m_tvTypeData = root.findViewById(R.id.tvType);
        // The label shows the current type as soon as the view exists, before any dial choice is
        // made.
        m_tvTypeData.setText(buildTextViewTypeData());

        m_fabSpeedDial = root.findViewById(R.id.fab_speed_dial);
        m_fabSpeedDial.setMenuListener(this);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        if( m_bIsCatchBackBoutonEvent )
        {
            // The root view must hold focus for its key listener to get the back key
            root.setFocusableInTouchMode(true);
            root.requestFocus();
            root.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Only the release of the key is handled, so one press navigates once even
                    // though down and up are both delivered; returning true stops the default back
                    // handling.
                    if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                    {
                        Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(m_iIdDisplayDatasOnGoogleMap);
                        return true;
                    }
                    return false;
                }
            });
        }

        return root;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Ends location updates whenever the screen stops, so a request still waiting for a fix
        // does not keep running while the screen is not visible.
        m_SimpleLocationGetter.endUpdates();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Cleared first so the items of the previous screen do not pile up
        menu.clear();
        // The menu resource comes from the subclass, so each list screen has its own toolbar.
        inflater.inflate(m_iToolbarRessourceId, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Each handled item returns true; any other id goes on to the superclass.
        if( id == R.id.actionbar_sort )
        {
            sortDataAndUpdateView();
            return true;
        }
        else if( id == R.id.actionbar_location )
        {
            // Does not request a position directly: the answer comes back through
            // onGpsSettingStatus, which starts location only when GPS is on.
            m_GpsStatusDetector.checkGpsStatus();
            return true;
        }
        else if( id == R.id.actionbar_map )
        {
            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(m_iIdDisplayDatasOnGoogleMap);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called once the distances of the shared lists are computed from a new position.
     */
    protected void positionUpdated()
    {
    }

    /**
     * Empty by default; the sort toolbar item does nothing unless a subclass overrides this.
     */
    protected void sortDataAndUpdateView()
    {
    }

    @Override
    public boolean onPrepareMenu(NavigationMenu navigationMenu)
    {
        // The speed dial calls this before opening, so the menu items are rebuilt from the current
        // data each time.
        return SetDataToDialMenu(navigationMenu);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem)
    {
        // The title is the type key, e.g. "Skatepark (3)"
        newTypeDataSelectedInDialMenu(menuItem.getTitle().toString());
        // Rebuilt after the hook has stored the new type, so the label shows the choice just made.
        m_tvTypeData.setText(buildTextViewTypeData());
        return false;
    }

    @Override
    public void onMenuClosed()
    {
    }

    @Override
    public void onGpsSettingStatus(boolean enabled)
    {
        // When GPS is off nothing is requested, and the user has to press the location item again.
        if( enabled )
        {
            m_SimpleLocationGetter.startLocation();
        }
    }

    @Override
    public void onGpsAlertCanceledByUser()
    {
    }

    @Override
    public void locationOn()
    {
    }

    @Override
    public void locationCancelled()
    {
    }

    @Override
    public void currentLocation(Location location)
    {
        // A null location is ignored, and updates keep running until a real fix arrives or the
        // screen stops.
        if( location != null )
        {
            // The flag is set and the distances are recomputed before positionUpdated runs, so a
            // subclass sorting there already sees the new distances.
            WarehouseData.getIntance().m_bLocationFind = true;
            WarehouseData.getIntance().updatePosition(location);
            positionUpdated();

            // One fix is enough to sort the list
            m_SimpleLocationGetter.endUpdates();
        }
    }
}
