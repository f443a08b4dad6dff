package net.elbenor.jeff.app.rollerparis.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;

/**
 * Base for the maps whose items may have to be fetched first: once the map is ready, the items are
 * added at once if they are available, else the subclass fetches them behind a progress dialog
 * and calls processToGetDataFinish.
 */
abstract class DisplayDataOnGoogleMapWithGetDataFragment extends DisplayDataOnGoogleMapFragment
        implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener
{
    /**
     * String resource for the wait dialog's message; 0 leaves the dialog without a message.
     */
    protected int            m_iGetDataDialogTextId = 0;
    protected ProgressDialog m_dialogProgressGetData = null;

    protected abstract boolean isDataAvailable();
    protected abstract void startProcessToGetData();
    abstract void addItemsOnMap();

    @Override
    protected void onActionWhenMapReady()
    {
        if( isDataAvailable() )
        {
            addItemsOnMap();
        }
        else
        {
            // The dialog is built here but not shown; both dismissals below check isShowing, so a
            // dialog never shown is left alone.
            m_dialogProgressGetData = new ProgressDialog(getContext());
            if( m_iGetDataDialogTextId != 0 )
            {
                m_dialogProgressGetData.setMessage(getString(m_iGetDataDialogTextId));
            }
            // Not cancelable: the user cannot back out of the wait while the items are fetched.
            m_dialogProgressGetData.setCancelable(false);
            startProcessToGetData();
        }
        // This runs in both branches, so the listeners are set even before the data arrives;
        // processToGetDataFinish sets them again after the items are added.
        registerMapListeners();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The subclasses detach a fetch still running: the next view fetches again
        if( m_dialogProgressGetData != null && m_dialogProgressGetData.isShowing() )
        {
            m_dialogProgressGetData.dismiss();
        }
    }

    /**
     * The subclass calls this when its fetch is done. It closes the dialog, then adds the items
     * and registers the listeners.
     */
    protected void processToGetDataFinish()
    {
        if( m_dialogProgressGetData != null && m_dialogProgressGetData.isShowing() )
        {
            m_dialogProgressGetData.dismiss();
        }
        addItemsOnMap();
        registerMapListeners();
    }

    private void registerMapListeners()
    {
        // Set at once: the idle that follows the items' camera move must reach the subclass, or the
        // clusters stay as computed at the starting zoom.
        m_Map.setOnCameraIdleListener(this);
        // A ClusterManager posts its own marker listener when it is created: posting these after it
        // keeps this fragment as the listener the subclasses expect.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                m_Map.setOnMarkerClickListener(DisplayDataOnGoogleMapWithGetDataFragment.this);
                m_Map.setOnCameraMoveListener(DisplayDataOnGoogleMapWithGetDataFragment.this);
            }
        });
    }
}
