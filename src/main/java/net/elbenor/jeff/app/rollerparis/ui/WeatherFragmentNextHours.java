/*
 * Shows the hourly weather list in a RecyclerView with dividers between rows. The hardware back
 * key and the toolbar home item both navigate to the navigation_weather destination. The fragment
 * replaces the options menu with menu_toolbar_main and reports its display as "Weather Details" on
 * each resume.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.adapter.RecyclerViewAdapterWeatherHours;

public class WeatherFragmentNextHours extends Fragment {

    // common controls
    protected View m_rootView;
    protected RecyclerView m_recyclerView;
    protected RecyclerView.LayoutManager m_layoutManager;

    // manage liste with this element
    protected RecyclerViewAdapterWeatherHours m_recyclerViewAdapterWeatherHours;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        m_rootView = inflater.inflate( R.layout.fragment_weather_next_hours   , container, false);
        m_recyclerView = m_rootView.findViewById(R.id.listItem);

        // Specify an adapter
        //------------------------------------------------------------------------------------------
        m_recyclerViewAdapterWeatherHours = new RecyclerViewAdapterWeatherHours( getActivity());
        // The adapter is built from the activity alone; this fragment passes it no data.
        m_recyclerView.setAdapter(m_recyclerViewAdapterWeatherHours);

        // Add a fixed size
        m_recyclerView.setHasFixedSize( true );

        // Use a linear layout manager and bind to activity
        //------------------------------------------------------------------------------------------
        m_layoutManager = new LinearLayoutManager( this.getActivity() );
        m_recyclerView.setLayoutManager( m_layoutManager );

        // Divider between elements
        //------------------------------------------------------------------------------------------
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration
                ( getActivity(), DividerItemDecoration.VERTICAL );
        m_recyclerView.addItemDecoration(dividerItemDecoration );

        // Manage back button event
        //------------------------------------------------------------------------------------------
        m_rootView.setFocusableInTouchMode(true);
        // Making the root view focusable and requesting focus lets it receive key events, which
        // the back key listener below depends on.
        m_rootView.requestFocus();
        m_rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key navigates; the press itself reaches the return
                // false below, so one tap navigates once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Navigation.findNavController( getActivity(), R.id.nav_host_fragment )
                            .navigate( R.id.navigation_weather);
                    // Returning true reports the release as handled by this listener.
                    return true;
                }
                // Every other key, and the press of the back key, is left unhandled.
                return false;
            }
        });

        // Manage the toolbar operation
        setHasOptionsMenu( true );

        return m_rootView;
    }

    @Override
    public void onResume()
    {
        // The display is reported on every resume, not once per created view.
        super.onResume();

        // Trace google analytics
        //------------------------------------------------------------------------------------------
        ((MainActivity) getActivity()).sendEventDisplayFragment("Weather Details");
    }

    /**
     * Clearing the menu first drops any items already in it, so only the items of
     * menu_toolbar_main are shown.
     */
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        //------------------------------------------------------------------------------------------
        menu.clear();

        //------------------------------------------------------------------------------------------
        getActivity().getMenuInflater().inflate( R.menu.menu_toolbar_main, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id  = item.getItemId();

        // The toolbar home item goes to the same navigation_weather destination as the back key.
        if( id == android.R.id.home ) {
            Navigation.findNavController( getActivity(), R.id.nav_host_fragment )
                    .navigate( R.id.navigation_weather);
            return true;
        } else {
            // Every other item falls through to the default fragment handling.
            return super.onOptionsItemSelected(item);
        }
    }
}
