package net.elbenor.jeff.app.rollerparis.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenu;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.adapter.RecyclerViewAdapterCourse;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.courses.GetCourseDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.data.courses.INotifyGetCourseDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.tools.CheckInternetConnection;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

/**
 * A fragment to display the list of courses
 */
public class CourseListFragment extends DisplayDataOnListFragment implements
                                                                      INotifyGetCourseDataAsyncTask,
                                                                      RecyclerViewAdapterCourse.ItemClickListener,
                                                                      CheckInternetConnection.InternetConnectionStatus
{
    // Class members

    /**
     * Async task watcher
     */
    protected GetCourseDataAsyncTask m_GetCourseDataAsyncTask = null;

    /**
     * Recycler view adapter management
     */
    private RecyclerViewAdapterCourse m_recyclerViewAdapterCourse;

    /**
     * To manage the wait dialog
     */
    private ProgressDialog m_dialogProgressGetData;

    /**
     * To verify if we have network connection
     */
    CheckInternetConnection m_verifyInternetConnection = null;

    /**
     * The toolbar menu and back-button flag are set before the parent builds the view, since the
     * parent reads them while creating it.
     */
    @Override
    public View onCreateView(
        @NonNull
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState)
    {
        // Set initial datas
        m_bIsCatchBackBoutonEvent = false;
        m_iToolbarRessourceId     = R.menu.menu_toolbar_main;

        // Create view
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Members init
        m_tvTypeData = view.findViewById(R.id.tvType);
        // The type-of-data line is hidden because this list never builds a type message.
        m_tvTypeData.setVisibility(View.GONE);

        // Catch list scroll event
        m_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
         {
             @Override
             public void onScrolled(@NonNull
                                    final RecyclerView recyclerView, final int dx, final int dy)
             {
                 // Hide the speed dial on any downward scroll, and on an upward scroll only while
                 // it is shown; it comes back when scrolling stops.
                 if (dy > 0 || (dy < 0 && m_fabSpeedDial.isShown())) {m_fabSpeedDial.hide();}
             }

             @Override
             public void onScrollStateChanged(@NonNull
                                              final RecyclerView recyclerView, final int newState)
             {
                 // Once the list stops moving, the speed dial is shown again, whichever way it was
                 // scrolled.
                 if (newState == RecyclerView.SCROLL_STATE_IDLE) {m_fabSpeedDial.show();}
                 super.onScrollStateChanged(recyclerView, newState);
             }
         });

        return view;
    }

    @Override
    public void onResume()
    {
        // Log display event
        super.onResume();
        ((MainActivity)getActivity()).sendEventDisplayFragment("Courses list");

        // Launch or show data
        if (WarehouseData.getIntance().m_arrListCourses.isEmpty()) {
            // With no courses loaded yet, the download waits for the connection check, which calls
            // onInternetConnectionOk on success. A checker left by an earlier resume is released.
            if (m_verifyInternetConnection != null) {
                m_verifyInternetConnection.destroy();
            }
            m_verifyInternetConnection = new CheckInternetConnection();
            m_verifyInternetConnection.verifyConnection(getActivity(), this);
        } else if (m_recyclerView.getAdapter() == null) {
            // set up the RecyclerView
            m_recyclerViewAdapterCourse = new RecyclerViewAdapterCourse(getActivity(), this);
            // Each new view of the list gets its adapter once, so returning to the same view keeps
            // the existing adapter and its data.
            m_recyclerView.setAdapter(m_recyclerViewAdapterCourse);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Nothing started for this view may call back once it is gone; the next view downloads
        // again
        if (m_verifyInternetConnection != null) {
            m_verifyInternetConnection.destroy();
            m_verifyInternetConnection = null;
        }
        if (m_GetCourseDataAsyncTask != null) {
            m_GetCourseDataAsyncTask.detach();
            m_GetCourseDataAsyncTask = null;
        }
        if (m_dialogProgressGetData != null && m_dialogProgressGetData.isShowing()) {
            m_dialogProgressGetData.dismiss();
        }
    }

    @Override
    public void GetCourseDataAsyncTaskFinish(boolean bSuccess)
    {
        // End of wait dialog
        if (m_dialogProgressGetData != null && m_dialogProgressGetData.isShowing()) {
            m_dialogProgressGetData.dismiss();
        }

        // The course data could not be retrieved
        if (!bSuccess) {
            // On failure the alert sends the user to the fountains map, and the connection checker
            // is left in place.
            Tools.ShowAlertDialogWithAction(getContext(), getActivity(),
                getContext().getString(R.string.errorImpossibleToCourseData),
                R.id.navigation_fountains_google_map);
            return;
        }

        // Destroy network verification
        if (m_verifyInternetConnection != null) {
            // The connection checker is released only after a successful download.
            m_verifyInternetConnection.destroy();
            m_verifyInternetConnection = null;
        }

        // set up the RecyclerView
        m_recyclerViewAdapterCourse = new RecyclerViewAdapterCourse(getActivity(), this);
        m_recyclerView.setAdapter(m_recyclerViewAdapterCourse);
    }

    @Override
    String buildTextViewTypeData()
    {
        // Null because this fragment hides the type text view.
        return null;
    }

    @Override
    int getCurrentPositionList()
    {
        return WarehouseData.getIntance().m_iCurrentPositionCourseList;
    }

    @Override
    void setCurrentPositionList(final int iCurrentPositionList)
    {
        WarehouseData.getIntance().m_iCurrentPositionCourseList = iCurrentPositionList;
    }

    @Override
    boolean SetDataToDialMenu(
        @NonNull
        NavigationMenu menu)
    {
        int iTotal = 0;
        for (final Pair<String, Integer> itemLevel : WarehouseData.getIntance().m_arrListLevelCourse) {
            MenuItem item =
                menu.add(itemLevel.first + " (" + itemLevel.second + ")");
            item.setIcon(R.drawable.ic_course);
            // The counts are summed for the all-levels entry; with levels of 12 and 5 it shows
            // "(17)".
            iTotal = iTotal + itemLevel.second;
        }
        final MenuItem itemAllLevel = menu.add(
            getActivity().getString(R.string.CourseAllLevel) + " (" + iTotal + ")");
        itemAllLevel.setIcon(R.drawable.ic_course);
        return true;
    }

    @Override
    void newTypeDataSelectedInDialMenu(final String strTitleMenuSelected)
    {
        // The all-levels entry is compared with the bare string resource, while level entries
        // carry a " (count)" suffix.
        if (strTitleMenuSelected.compareTo(getString(R.string.CourseAllLevel)) == 0) {
            WarehouseData.getIntance().m_strCurrentCourseLevel = strTitleMenuSelected;
        } else {
            // The " (count)" suffix is cut off: "Beginner (12)" gives "Beginner". This expects a
            // '(' preceded by one space in the title.
            WarehouseData.getIntance().m_strCurrentCourseLevel = strTitleMenuSelected.substring(0, strTitleMenuSelected.indexOf('(')-1);
        }
        // The adapter is created only after the course data has loaded, and then reads the level.
        if (m_recyclerViewAdapterCourse != null) {
            m_recyclerViewAdapterCourse.updateData();
            m_recyclerViewAdapterCourse.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(final View view, final int iSelectedItemIndex)
    {
        if (view.getId() == R.id.llRowCourse) {
            // Save course index to use in google map display
            WarehouseData.getIntance().m_iCurrentCourseIndex =
                m_recyclerViewAdapterCourse.getIndex(iSelectedItemIndex);
            // Go to display google map
            NavController navController = Navigation.findNavController(getActivity(),
                R.id.nav_host_fragment);
            // The course index is stored first, because the map screen reads it from the shared
            // data store.
            navController.navigate(R.id.navigation_course_google_map);
        }
    }

    @Override
    public void onInternetConnectionOk()
    {
        // A download started by an earlier resume is still running: it is not started twice
        if (m_GetCourseDataAsyncTask != null && m_GetCourseDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        m_dialogProgressGetData =
            new ProgressDialog(getContext());
        m_dialogProgressGetData.setMessage(getString(R.string.waitGetListCourseData));
        // The dialog cannot be cancelled, so the user waits until the task reports back and
        // dismisses it.
        m_dialogProgressGetData.setCancelable(false);
        m_dialogProgressGetData.show();
        m_GetCourseDataAsyncTask = new GetCourseDataAsyncTask(getContext(), this);
        m_GetCourseDataAsyncTask.execute();
    }
}
