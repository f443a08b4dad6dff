/*
 * Shows the shared list of spots in a RecyclerView, downloading it first when the shared store
 * holds none. On resume an empty list starts a connection check. Its callback,
 * onInternetConnectionOk, shows a progress dialog and runs GetSpotDataAsyncTask, whose finish
 * callback dismisses the dialog and then either attaches a new adapter or shows an error alert.
 * Sorting, position updates and type selection in the dial menu rewrite shared WarehouseData
 * fields and then refresh the adapter. Row taps record the spot in WarehouseData and open its
 * detail, directions or a share chooser, while onDestroyView releases the checker, detaches the
 * task and dismisses the dialog.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenu;

import java.util.Collections;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.adapter.RecyclerViewAdapterSpot;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.spot.ComparatorSpot;
import net.elbenor.jeff.app.rollerparis.data.spot.GetSpotDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.data.spot.INotifyGetSpotDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.data.spot.SpotData;
import net.elbenor.jeff.app.rollerparis.tools.CheckInternetConnection;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

/**
 * The fragment is its own listener for adapter clicks, for the connection check result and for the
 * download finish callback.
 */
public class SpotListFragment extends DisplayDataOnListFragment  implements
        RecyclerViewAdapterSpot.ItemClickListener,
        CheckInternetConnection.InternetConnectionStatus,
        INotifyGetSpotDataAsyncTask {

    private RecyclerViewAdapterSpot m_recyclerViewAdapterSpots;
    private ProgressDialog m_dialogProgressGetData;
    /**
     * Kept so that a later resume can see a download still running, and so that onDestroyView can
     * detach it.
     */
    private GetSpotDataAsyncTask m_getSpotDataAsyncTask;
    /**
     * Null until a resume finds the spot list empty; on every such resume the old checker is
     * destroyed and a new one takes its place.
     */
    CheckInternetConnection m_verifyInternetConnection = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        // Both inherited fields are assigned before super.onCreateView, so they already hold these
        // values while it runs.
        m_iIdDisplayDatasOnGoogleMap = R.id.navigation_spot_google_map;
        m_bIsCatchBackBoutonEvent = true;

        View rootView = super.onCreateView(inflater, container, savedInstanceState );

        // Recyler view adapter
        //------------------------------------------------------------------------------------------
        m_recyclerViewAdapterSpots = new RecyclerViewAdapterSpot(this.getActivity(),this );
        m_recyclerView.setAdapter(m_recyclerViewAdapterSpots);

        m_iToolbarRessourceId = R.menu.menu_toolbar_sort_loc_map_setting;

        // Manage scroll events
        m_recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy )
            {
                // Any vertical scroll hides the speed dial: a dy of 12 hides it while scrolling
                // down, and a dy of -12 hides it when it is shown. It comes back in
                // onScrollStateChanged once scrolling stops.
                if( dy > 0 ||( dy < 0 && m_fabSpeedDial.isShown() ) ) {
                    m_fabSpeedDial.hide();
                }
            }

            @Override
            public void onScrollStateChanged( RecyclerView recyclerView, int newState )
            {
                if( newState == RecyclerView.SCROLL_STATE_IDLE )
                {
                    m_fabSpeedDial.show();
                }
                super.onScrollStateChanged( recyclerView, newState );
            }
        });

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Trace google analytics
        //------------------------------------------------------------------------------------------
        ((MainActivity) getActivity()).sendEventDisplayFragment("Spots list");

        // The emptiness test chooses between downloading and reusing the loaded data; reuse only
        // attaches an adapter once onCreateView has built one.
        if(WarehouseData.getIntance().m_arrListSpots.isEmpty() ) {
            // look for internet state if this is still connected, if not display failed alert box
            // then retry get Spots data from server; a checker left by an earlier resume is
            // released first
            if( m_verifyInternetConnection != null ){
                m_verifyInternetConnection.destroy();
            }
            m_verifyInternetConnection = new CheckInternetConnection();
            m_verifyInternetConnection.verifyConnection(getActivity(), this);
        } else if( m_recyclerViewAdapterSpots != null ){
            // recreate an adapter and set that on recyclerview
            m_recyclerViewAdapterSpots = new RecyclerViewAdapterSpot(this.getActivity(),this );
            // When data is already held, each resume attaches a new adapter rather than refreshing
            // the old one.
            m_recyclerView.setAdapter(m_recyclerViewAdapterSpots);
        }
    }

    @Override
    int getCurrentPositionList() {
        // The list position lives in WarehouseData, not in the fragment, so it outlives this view.
        return WarehouseData.getIntance().m_iCurrentPositionSpotList;
    }

    @Override
    void setCurrentPositionList(int iPosition) {
        WarehouseData.getIntance().m_iCurrentPositionSpotList = iPosition;
    }

    @Override
    protected void positionUpdated() {

        // call parent information
        super.positionUpdated();

        // The distance flag is true after a position update and false after sortDataAndUpdateView;
        // the adapter data is rebuilt after the flag changes and before the list is redrawn.
        m_recyclerViewAdapterSpots.m_bDisplayDistance = true;
        m_recyclerViewAdapterSpots.updateData();
        m_recyclerViewAdapterSpots.notifyDataSetChanged();
    }

    @Override
    protected void sortDataAndUpdateView() {

        // call parent information
        super.sortDataAndUpdateView();

        m_recyclerViewAdapterSpots.m_bDisplayDistance = false;
        // Collections.sort reorders the shared m_arrListSpots in place, so every later reader of
        // that list sees the spots in zip code order.
        Collections.sort(WarehouseData.getIntance().m_arrListSpots,
                new ComparatorSpot(ComparatorSpot.EComparatorType.EComparatorZipCode));
        m_recyclerViewAdapterSpots.updateData();
        m_recyclerViewAdapterSpots.notifyDataSetChanged();
    }

    @Override
    boolean SetDataToDialMenu(NavigationMenu menu) {

        // fill menu
        //------------------------------------------------------------------------------------------
        int iAllCount = 0;

        // list of spot type
        for (Pair<String, Integer> pair : WarehouseData.getIntance().m_arrListSpotType) {
            // Each spot type becomes one item titled with its name and count, and
            // newTypeDataSelectedInDialMenu later parses that title. Example: ("Park", 3) and
            // ("Street", 5) give "Park (3)" and "Street (5)", then the SpotAllType string followed
            // by " (8)".
            menu.add(pair.first + " (" + pair.second + ")").setIcon(R.drawable.ic_spot);
            iAllCount += pair.second;
        }

        // add all data
        menu.add(getActivity().getString(R.string.SpotAllType) + " (" + iAllCount +")" )
             .setIcon(R.drawable.ic_spot);

        // Always returns true once the items are added.
        return true;
    }

    @Override
    String buildTextViewTypeData (){
        return WarehouseData.getIntance().m_strCurrentSpotType;
    }

    @Override
    void newTypeDataSelectedInDialMenu(String strSelectedType) {
        // if user select the item "all"
        if (strSelectedType.compareTo(getString(R.string.SpotAllType)) == 0) {
            // The text is stored unchanged only when it equals the SpotAllType string exactly,
            // with no count appended. Otherwise it must contain a '(' after one space: for "Park
            // (3)" the '(' is at index 5, the end index is 4, and "Park" is stored.
            WarehouseData.getIntance().m_strCurrentSpotType = strSelectedType;
        } else {
            // I am waiting a string like : xxxy  (z) where xxxy : the typye of data and z the number of data
            final int iPosStartWithoutParenthes = strSelectedType.indexOf('(') - 1; // minus a space
            // save new value selected
            WarehouseData.getIntance().m_strCurrentSpotType = strSelectedType.substring(0, iPosStartWithoutParenthes);
        }

        // update view
        m_recyclerViewAdapterSpots.updateData();
        // The adapter data is rebuilt after m_strCurrentSpotType changes, so the list follows the
        // newly stored type.
        m_recyclerViewAdapterSpots.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {

        SpotData spotData = m_recyclerViewAdapterSpots.getData(position);
        // A position with no spot ends the click before any shared state is touched.
        if( spotData == null ) {
            return;
        }

        // The position is saved for every clicked view before the switch runs, even for a view
        // that matches no case.
        setCurrentPositionList(position);

        switch( view.getId() )
        {
            // A row tap stores both the spot's id and the spot itself in WarehouseData, then opens
            // the detail destination.
            case R.id.llRowSpot:
                // we received data updated so save the id of last clicked element
                WarehouseData.getIntance().m_iLastIdSpotListSelected = spotData.m_Id;

                // keep this item alone
                WarehouseData.getIntance().m_spotAlone = spotData;

                // update an adapter
                m_recyclerViewAdapterSpots.notifyDataSetChanged();

                // call detail fragment
                if (WarehouseData.getIntance().m_iLastIdSpotListSelected > -1) {
                    // The back target is set to this list before navigating, and only when the
                    // stored id is above -1.
                    WarehouseData.getIntance().m_iRessourceBackId = R.id.navigation_spot_list;
                    Navigation.findNavController( getActivity(), R.id.nav_host_fragment )
                            .navigate( R.id.navigation_spot_Detail);
                }
                break;

            // The navigation icon records the id, then passes the spot's latitude and longitude to
            // MainActivity.startGoogleMapDirection.
            case R.id.ivToNavigation:
                // Trace google analytics
                //----------------------------------------------------------------------------------
                ((MainActivity) getActivity()).sendEventClickButton(
                        getString(R.string.MsgToFireBaseSendNavigationToSpot));

                // we received data updated so save the id of last clicked element
                WarehouseData.getIntance().m_iLastIdSpotListSelected = spotData.m_Id;

                // update an adapter
                m_recyclerViewAdapterSpots.notifyDataSetChanged();

                // Send view to google map
                //----------------------------------------------------------------------------------
                ((MainActivity) getActivity()).startGoogleMapDirection(spotData.m_fLatitude,
                        spotData.m_fLongitude);

                break;

            // The share icon records the id, then sends the text built by BuildShareInforation.
            case R.id.ivShare:
                // Trace google analytics
                //----------------------------------------------------------------------------------
                ((MainActivity) getActivity()).sendEventClickButton(
                        getString(R.string.MsgToFireBaseShareFountainData));

                // we received data updated so save the id of last clicked element
                WarehouseData.getIntance().m_iLastIdSpotListSelected = spotData.m_Id;

                // update an adapter
                m_recyclerViewAdapterSpots.notifyDataSetChanged();

                // Launch share via
                //----------------------------------------------------------------------------------
                // get application information
                String strInforData = spotData.BuildShareInforation(getContext());

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, strInforData);
                sendIntent.setType("text/plain");
                // ACTION_SEND with type text/plain lets the user pick any app that accepts plain
                // text; the chooser has no title because null is passed.
                startActivity(Intent.createChooser(sendIntent, null));
                break;
        }
    }

    /**
     * Closing the dial menu needs no action here.
     */
    @Override
    public void onMenuClosed() { }

    @Override
    public void onDestroyView()
    {
        // The fields are set to null so that a later onResume or onInternetConnectionOk finds no
        // checker or task left from this view. The dialog reference is kept, but the dialog is
        // dismissed.
        super.onDestroyView();
        // Nothing started for this view may call back once it is gone; the next view downloads
        // again
        if( m_verifyInternetConnection != null ){
            m_verifyInternetConnection.destroy();
            m_verifyInternetConnection = null;
        }
        if( m_getSpotDataAsyncTask != null ){
            m_getSpotDataAsyncTask.detach();
            m_getSpotDataAsyncTask = null;
        }
        if( m_dialogProgressGetData != null && m_dialogProgressGetData.isShowing() ) {
            m_dialogProgressGetData.dismiss();
        }
    }

    @Override
    public void onInternetConnectionOk() {
        // A download started by an earlier resume is still running: it is not started twice
        if( m_getSpotDataAsyncTask != null && m_getSpotDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING ){
            return;
        }

        // activate wait dialog box
        m_dialogProgressGetData = new ProgressDialog( getContext() );
        m_dialogProgressGetData.setMessage(getString(R.string.waitGetListAssociationData) );
        // The user cannot cancel the dialog; it is dismissed only in GetSpotDataAsyncTaskFinish or
        // in onDestroyView.
        m_dialogProgressGetData.setCancelable( false );
        m_dialogProgressGetData.show();

        // get datas from server
        m_getSpotDataAsyncTask = new GetSpotDataAsyncTask(getContext(), this );
        // The task receives this fragment as its listener, so the result arrives through
        // GetSpotDataAsyncTaskFinish.
        m_getSpotDataAsyncTask.execute();
    }

    @Override
    public void GetSpotDataAsyncTaskFinish(boolean bResult ) {

        // cancel and release dialog box
        if( m_dialogProgressGetData != null && m_dialogProgressGetData.isShowing() ) {
            m_dialogProgressGetData.dismiss();
        }

        // means some error has been encountered
        if( !bResult) {
            // On failure the alert is shown with navigation_fountains_google_map as its action
            // target, and the connection checker is kept.
            Tools.ShowAlertDialogWithAction(getContext(), getActivity(),
                    getContext().getString(R.string.errorImpossibleToGetSpotTrace),
                    R.id.navigation_fountains_google_map);
        } else {

            // destroy verify connection object
            if( m_verifyInternetConnection != null ){
                m_verifyInternetConnection.destroy();
                m_verifyInternetConnection = null;
            }

            // On success the checker is released and a new adapter is attached, just as onResume
            // does when data is already present.
            m_recyclerViewAdapterSpots = new RecyclerViewAdapterSpot(this.getActivity(),this );
            m_recyclerView.setAdapter(m_recyclerViewAdapterSpots);
        }
    }
}
