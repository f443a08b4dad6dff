/*
 * Lists rambles in a recycler view, downloading them first when the shared WarehouseData list is
 * empty. An empty list makes onResume start an internet check. Its success callback shows a
 * non-cancelable progress dialog and runs GetRambleDataAsyncTask. The task's finish callback
 * closes the dialog, then either shows an error alert or builds the adapter. A filled list skips
 * the download. Clicking a row stores the ramble's index in WarehouseData for the detail screen to
 * read. Destroying the view releases the checker, detaches the task and closes the dialog.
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
import net.elbenor.jeff.app.rollerparis.adapter.RecyclerViewAdapterRamble;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.rambles.GetRambleDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.data.rambles.INotifyGetRambleDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.tools.CheckInternetConnection;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

public class RambleListFragment extends DisplayDataOnListFragment implements INotifyGetRambleDataAsyncTask, CheckInternetConnection.InternetConnectionStatus, RecyclerViewAdapterRamble.ItemClickListener {

    protected GetRambleDataAsyncTask m_GetRambleDataAsyncTask = null;
    private RecyclerViewAdapterRamble m_recyclerViewAdapterRamble = null;
    private ProgressDialog m_dialogProgressGetData = null;
    CheckInternetConnection m_verifyInternetConnection = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_bIsCatchBackBoutonEvent = false;
        m_iToolbarRessourceId = R.menu.menu_toolbar_main;

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // init UI
        if (m_fabSpeedDial != null) {
            m_fabSpeedDial.setVisibility(View.GONE);
        }

        if (m_tvTypeData != null) {
            m_tvTypeData.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // send data For Firebase
        ((MainActivity) getActivity()).sendEventDisplayFragment("Rambles list");

        // start recovery data!
        if (WarehouseData.getIntance().m_arrListRambles.isEmpty()) {
            // check the internet connection before downloading the data; a checker left by an
            // earlier resume is released
            if (m_verifyInternetConnection != null) {
                m_verifyInternetConnection.destroy();
            }
            m_verifyInternetConnection = new CheckInternetConnection();
            m_verifyInternetConnection.verifyConnection(getActivity(), this);
        } else {
            // Only the first resume that finds data builds and sets the adapter; later resumes
            // keep it.
            if (m_recyclerViewAdapterRamble == null) {
                m_recyclerViewAdapterRamble = new RecyclerViewAdapterRamble(getActivity(), this);
                m_recyclerView.setAdapter(m_recyclerViewAdapterRamble);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nothing started for this view may call back once it is gone; the next view downloads
        // again
        if (m_verifyInternetConnection != null) {
            m_verifyInternetConnection.destroy();
            m_verifyInternetConnection = null;
        }
        if (m_GetRambleDataAsyncTask != null) {
            m_GetRambleDataAsyncTask.detach();
            m_GetRambleDataAsyncTask = null;
        }
        if (m_dialogProgressGetData != null && m_dialogProgressGetData.isShowing()) {
            m_dialogProgressGetData.dismiss();
        }
    }

    /**
     * The base list's position and filter hooks do nothing here: the position is always 0, no dial
     * menu is filled, and there is no type text.
     */
    @Override
    void setCurrentPositionList(int iPosition) {

    }

    @Override
    int getCurrentPositionList() {
        return 0;
    }

    @Override
    void newTypeDataSelectedInDialMenu(String filterType) {

    }

    @Override
    boolean SetDataToDialMenu(NavigationMenu menuNav) {
        return false;
    }

    @Override
    String buildTextViewTypeData() {
        return null;
    }

    @Override
    public void GetRambleDataAsyncTaskFinish(boolean bSucces) {
        // close waiting bar
        if (m_dialogProgressGetData != null) {
            if (m_dialogProgressGetData.isShowing()) {
                m_dialogProgressGetData.dismiss();
            }
        }

        if (!bSucces) {
            // On failure, the alert helper gets the error text and the fountains map destination
            // id.
            Tools.ShowAlertDialogWithAction(getContext(), getActivity(), getContext().getString(R.string.errorImpossibleToRambleData), R.id.navigation_fountains_google_map);
        } else {
            // close the verify detector
            if (m_verifyInternetConnection != null) {
                // Once the data has arrived the connection checker is no longer needed, so it is
                // released.
                m_verifyInternetConnection.destroy();
                m_verifyInternetConnection = null;
            }

            // init list
            m_recyclerViewAdapterRamble = new RecyclerViewAdapterRamble(getActivity(), this);
            m_recyclerView.setAdapter(m_recyclerViewAdapterRamble);
        }
    }

    @Override
    public void onInternetConnectionOk() {
        // A download started by an earlier resume is still running: it is not started twice
        if (m_GetRambleDataAsyncTask != null && m_GetRambleDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // init and show dialod progress bar
        m_dialogProgressGetData = new ProgressDialog(getContext());
        m_dialogProgressGetData.setMessage(getString(R.string.waitGetListCourseData));
        m_dialogProgressGetData.setCancelable(false);
        m_dialogProgressGetData.show();

        // start recovery data!
        m_GetRambleDataAsyncTask = new GetRambleDataAsyncTask(getContext(), this);
        m_GetRambleDataAsyncTask.execute();
    }

    @Override
    public void onItemClick(View view, int position) {
        // only a click on a ramble row opens the details
        if (view.getId() == R.id.m_llRowRamble) {
            // go to details!
            WarehouseData.getIntance().m_iCurrentPositionRambleList = m_recyclerViewAdapterRamble.getIndex(position);
            NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
            navController.navigate(R.id.navigation_ramble_detail);
        }
    }
}
