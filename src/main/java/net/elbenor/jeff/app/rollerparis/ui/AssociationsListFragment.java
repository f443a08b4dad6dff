/*
 * Lists the associations in the recycler view built by the base list fragment, hides the base's
 * speed-dial button and type label, and stubs out its hooks. On resume, an empty list in the
 * shared warehouse starts a connection check. Its success callback shows a progress dialog and
 * runs the download task, whose finish callback closes the dialog and then either shows an error
 * alert or attaches the adapter. A tap stores the position in the warehouse and opens the detail
 * screen, which reads that index back. onDestroyView releases the checker, detaches the task and
 * closes the dialog.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.internal.NavigationMenu;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.adapter.RecyclerViewAdapterAssociation;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.associations.GetAssociationDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.data.associations.INotifyGetAssocaitionDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.tools.CheckInternetConnection;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

public class AssociationsListFragment extends DisplayDataOnListFragment
        implements CheckInternetConnection.InternetConnectionStatus, INotifyGetAssocaitionDataAsyncTask,
        RecyclerViewAdapterAssociation.ItemClickListener{

    protected View m_rootView;

    private RecyclerViewAdapterAssociation m_recyclerViewAdapterAssociation;

    protected GetAssociationDataAsyncTask m_GetAssociationDataAsyncTask = null;
    CheckInternetConnection m_verifyInternetConnection = null;
    private ProgressDialog m_dialogProgressGetData;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        m_bIsCatchBackBoutonEvent = false;
        View rootView  = super.onCreateView(inflater,container,savedInstanceState);

        // The toolbar menu id is set after the base has built the view.
        m_iToolbarRessourceId = R.menu.menu_toolbar_main;

        // Both views are guarded because the base may leave them null.
        if(m_fabSpeedDial != null)
            m_fabSpeedDial.setVisibility(View.GONE);
        if(m_tvTypeData != null)
            m_tvTypeData.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * This list has no data types. The dial-menu and position hooks do nothing, the position is
     * always 0, and the type text is null.
     */
    @Override
    boolean SetDataToDialMenu(NavigationMenu navMenu) {
        return false;
    }

    @Override
    void setCurrentPositionList(int iPosition){

    }

    @Override
    int getCurrentPositionList() {
        return 0;
    }

    @Override
    String buildTextViewTypeData() {
        return null;
    }

    @Override
    void newTypeDataSelectedInDialMenu(String strTitleMenuSelected){

    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity callingActivity = (MainActivity) getActivity();
        callingActivity.sendEventDisplayFragment("Assocations list");

        // An empty list starts a connection check, and only its success callback,
        // onInternetConnectionOk, starts the download. A non-empty list is shown without any
        // network access.
        if( WarehouseData.getIntance().m_arrAssociationData.isEmpty() ){
            // A checker left by an earlier resume is released first.
            if( m_verifyInternetConnection != null ){
                m_verifyInternetConnection.destroy();
            }
            m_verifyInternetConnection = new CheckInternetConnection();
            m_verifyInternetConnection.verifyConnection(getActivity(), this);
        }
        else if(m_recyclerViewAdapterAssociation == null){
            // The data is already loaded, so the adapter is created and attached only while the
            // field is still null; later resumes keep it.
            m_recyclerViewAdapterAssociation = new RecyclerViewAdapterAssociation(getActivity(), this);
            m_recyclerView.setAdapter(m_recyclerViewAdapterAssociation);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nothing started for this view may call back once it is gone; the next view downloads
        // again.
        if( m_verifyInternetConnection != null ){
            m_verifyInternetConnection.destroy();
            m_verifyInternetConnection = null;
        }
        if( m_GetAssociationDataAsyncTask != null ){
            m_GetAssociationDataAsyncTask.detach();
            m_GetAssociationDataAsyncTask = null;
        }
        if (m_dialogProgressGetData != null && m_dialogProgressGetData.isShowing()) {
            m_dialogProgressGetData.dismiss();
        }
    }

    @Override
    public void onInternetConnectionOk() {
        // A download started by an earlier resume is still running: it is not started twice.
        if( m_GetAssociationDataAsyncTask != null && m_GetAssociationDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING ){
            return;
        }

        // The dialog cannot be cancelled, so it stays up until the finish callback or
        // onDestroyView closes it.
        m_dialogProgressGetData = new ProgressDialog(getContext());
        m_dialogProgressGetData.setMessage(getString(R.string.waitGetListAssociationData));
        m_dialogProgressGetData.setCancelable(false);
        m_dialogProgressGetData.show();

        // The task reports back through GetAssociationDataAsyncTaskFinish on this fragment;
        // onDestroyView detaches it so the callback no longer reaches a dead view.
        m_GetAssociationDataAsyncTask = new GetAssociationDataAsyncTask(getContext(), this);
        m_GetAssociationDataAsyncTask.execute();
    }

    @Override
    public void GetAssociationDataAsyncTaskFinish(boolean bSuccess) {

        // The dialog is checked because it may already have been closed in onDestroyView.
        if (m_dialogProgressGetData != null && m_dialogProgressGetData.isShowing()) {
            m_dialogProgressGetData.dismiss();
        }

        if(! bSuccess) {
            // On failure the alert helper is given the fountain map destination id for its action,
            // and the list stays without an adapter.
            Tools.ShowAlertDialogWithAction(getContext(), getActivity(), getContext().getString(R.string.errorImpossibleToAssociationData), R.id.navigation_fountains_google_map);
        }
        else {
            // The connection checker is released after a successful load. On failure it stays
            // referenced until the next onResume or the end of the view releases it.
            if (m_verifyInternetConnection != null) {
                m_verifyInternetConnection.destroy();
                m_verifyInternetConnection = null;
            }

            // A new adapter replaces any earlier one, so a repeated load shows the current
            // warehouse data.
            m_recyclerViewAdapterAssociation = new RecyclerViewAdapterAssociation(getActivity(), this);
            m_recyclerView.setAdapter(m_recyclerViewAdapterAssociation);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The detail fragment reads this index from the warehouse in its onCreateView, so it must
        // be stored before navigating there.
        WarehouseData.getIntance().m_iLastIndexAssociationListSelected = position;
        NavController navigationController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        navigationController.navigate(R.id.navigation_associations_detail);
    }
}
