package net.elbenor.jeff.app.rollerparis.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.adapter.RecyclerViewAdapterWeatherDay;
import net.elbenor.jeff.app.rollerparis.data.CacheStoreImage;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.weather.DataWeatherHour;
import net.elbenor.jeff.app.rollerparis.data.weather.GetWeatherDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.data.weather.INotifyGetWeatherDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.tools.CheckInternetConnection;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

/**
 * Display Weather datas
 */
public class WeatherFragment extends Fragment implements View.OnClickListener,
        INotifyGetWeatherDataAsyncTask, CheckInternetConnection.InternetConnectionStatus {

    // common controls
    protected View m_rootView;
    /**
     * Weather screen. It fetches the daily forecast only when the shared list is empty and shows
     * the main layout only once the fields have been filled.
     */
    protected RecyclerView m_recyclerView;
    protected RecyclerView.LayoutManager m_layoutManager;
    protected ProgressDialog m_dialogProgressGetData;
    protected LinearLayout m_llmain;

    // specific to this list
    protected RecyclerViewAdapterWeatherDay m_recyclerViewAdapterWeatherDay;
    protected GetWeatherDataAsyncTask m_GetWeatherDataAsyncTask;
    protected CheckInternetConnection m_verifyInternetConnection = null;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        //------------------------------------------------------------------------------------------
        m_rootView = inflater.inflate( R.layout.fragment_weather, container, false );

        // Get the reference of list view and bind to current context
        //------------------------------------------------------------------------------------------
        m_recyclerView = m_rootView.findViewById(R.id.listItem);
        // Item changes do not resize the RecyclerView, which allows this optimisation.
        m_recyclerView.setHasFixedSize( true );

        // Use a linear layout manager
        //------------------------------------------------------------------------------------------
        m_layoutManager = new LinearLayoutManager(getActivity());
        m_recyclerView.setLayoutManager( m_layoutManager );

        // Divider between elements
        //------------------------------------------------------------------------------------------
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration
                ( getActivity(), DividerItemDecoration.VERTICAL );
        m_recyclerView.addItemDecoration( dividerItemDecoration );

        // If user click on this item, it will call next page with weather detail hours
        //------------------------------------------------------------------------------------------
        LinearLayout layoutcurrentSituation = m_rootView.findViewById( R.id.llCurrentSituation);
        layoutcurrentSituation.setOnClickListener( this );

        // Store linear layout contains all controls and hide then. I will display this item when
        // the user data are displayed
        //------------------------------------------------------------------------------------------
        m_llmain =  m_rootView.findViewById( R.id.llMain);
        // The layout stays hidden until FillFieds has data. Otherwise the empty fields would be
        // visible.
        m_llmain.setVisibility( View.GONE );

        // Manage the toolbar operation
        //------------------------------------------------------------------------------------------
        setHasOptionsMenu( true );

        return m_rootView;
    }

    /**
     * Called once the connection is confirmed. The emptiness check is repeated, so data that is
     * already loaded is never fetched again, nor fetched twice at once.
     */
    private void StartGetDatas() {

        // the first we need check if we need to get data, and that the fetch of an earlier resume
        // is not still running
        if( WarehouseData.getIntance().m_arrListDataWeatherDay.isEmpty() &&
                ( m_GetWeatherDataAsyncTask == null || m_GetWeatherDataAsyncTask.getStatus() != AsyncTask.Status.RUNNING ) ) {

            // activate wait dialog box
            m_dialogProgressGetData = new ProgressDialog( getContext() );
            m_dialogProgressGetData.setMessage(getString(R.string.getWeatherData) );
            // The dialog cannot be cancelled and is dismissed in GetWeatherDataAsyncTaskFinish, or
            // with the view.
            m_dialogProgressGetData.setCancelable( false );
            m_dialogProgressGetData.show();

            // get datas from server
            m_GetWeatherDataAsyncTask = new GetWeatherDataAsyncTask(getContext(), this);
            m_GetWeatherDataAsyncTask.execute();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Trace google analytics
        //------------------------------------------------------------------------------------------
        ((MainActivity) getActivity()).sendEventDisplayFragment("Weather");

        // When data is already cached, the fields are filled straight away with no network call.
        if(WarehouseData.getIntance().m_arrListDataWeatherDay.isEmpty() ) {
            // look for internet state if this is still connected, if not display failed alert box
            // then retry get data from server; a checker left by an earlier resume is released first
            if( m_verifyInternetConnection != null ){
                m_verifyInternetConnection.destroy();
            }
            m_verifyInternetConnection = new CheckInternetConnection();
            m_verifyInternetConnection.verifyConnection(getActivity(), this);
        } else {
            // FillFieds reads element 0 of the daily list, so it must only run when that list is
            // non-empty.
            FillFieds();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Nothing started for this view may call back once it is gone; the next view fetches again
        if( m_verifyInternetConnection != null ){
            m_verifyInternetConnection.destroy();
            m_verifyInternetConnection = null;
        }
        if( m_GetWeatherDataAsyncTask != null ){
            m_GetWeatherDataAsyncTask.detach();
            m_GetWeatherDataAsyncTask = null;
        }
        if( m_dialogProgressGetData != null && m_dialogProgressGetData.isShowing() ) {
            m_dialogProgressGetData.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        //------------------------------------------------------------------------------------------
        menu.clear();

        //------------------------------------------------------------------------------------------
        getActivity().getMenuInflater().inflate( R.menu.menu_toolbar_weather, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id  = item.getItemId();

        if( id == R.id.actionbar_update_weather ) {

            // clear all items
            WarehouseData.getIntance().m_arrListDataWeatherDay.clear();
            // Both lists are cleared so that, on returning to this screen, onResume sees an empty
            // list and fetches again.
            WarehouseData.getIntance().m_arrWeatherHours.clear();

            // call again this page
            Navigation.findNavController( getActivity(), R.id.nav_host_fragment )
                    .navigate( R.id.navigation_weather);
           return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick( View v ) {
        Navigation.findNavController( getActivity(), R.id.nav_host_fragment ).
                navigate(R.id.navigation_weather_next_hours);
    }

    @Override
    public void GetWeatherDataAsyncTaskFinish(boolean bResult ) {

        // cancel and release dialog box
        if( m_dialogProgressGetData != null && m_dialogProgressGetData.isShowing() ) {
            // The dialog may be null or already gone, for example when the fetch did not start
            // from StartGetDatas.
            m_dialogProgressGetData.dismiss();
        }

        // means some error has been encountered
        if( !bResult) {
            // On failure, the alert's action leads to the fountains map screen.
            Tools.ShowAlertDialogWithAction(getContext(), getActivity(),
                    getContext().getString(R.string.errorImpossibleToGetWeatherData),
                    R.id.navigation_fountains_google_map);
        } else {

            // destroy verify connection object
            if( m_verifyInternetConnection != null ){
                m_verifyInternetConnection.destroy();
                m_verifyInternetConnection = null;
            }

            LinearLayout layoutNoData =  m_rootView.findViewById( R.id.llNoWeartherData );
            // The "no data" panel is hidden only after a successful fetch.
            layoutNoData.setVisibility( View.GONE );

            FillFieds();
        }
    }

    protected void FillFieds(){
        // Specify an adapter
        //------------------------------------------------------------------------------------------
        if( m_recyclerViewAdapterWeatherDay == null ) {
            // The adapter is created once and reused on later resumes, but it is attached again
            // every time.
            m_recyclerViewAdapterWeatherDay = new RecyclerViewAdapterWeatherDay(getActivity());
        }
        m_recyclerView.setAdapter( m_recyclerViewAdapterWeatherDay );

        // Add forecast daily
        //------------------------------------------------------------------------------------------
        TextView tvPrevisionXDays = m_rootView.findViewById( R.id.tvPrevisionXDays );

        // sunrise and sunset hours
        //------------------------------------------------------------------------------------------
        TextView tvSunriseHours = m_rootView.findViewById( R.id.tvSunriseHours );
        TextView tvSunsetHours = m_rootView.findViewById( R.id.tvSunsetHours );

        ImageView imgSunrise = m_rootView.findViewById( R.id.imgSunrise );
        ImageView imgSunset = m_rootView.findViewById( R.id.imgSunset );

        // This assumes at least one daily entry. An empty list throws here.
        tvSunriseHours.setText( WarehouseData.getIntance().m_arrListDataWeatherDay.get( 0 ).m_strSunrise );
        tvSunsetHours.setText( WarehouseData.getIntance().m_arrListDataWeatherDay.get( 0 ).m_strSunset );

        Bitmap bitmapSun = CacheStoreImage.getInstance().getImage(getString(R.string.UrlSunIcon),getContext() );
        // The cache may return null, in which case the image keeps its layout default.
        if( bitmapSun != null) {
            imgSunrise.setImageBitmap(bitmapSun);
        }

        Bitmap bitmapMoon = CacheStoreImage.getInstance().getImage(getString(R.string.UrlMoonIcon),getContext() );
        if( bitmapMoon != null) {
            imgSunset.setImageBitmap(bitmapMoon);
        }

        // Display informations
        //------------------------------------------------------------------------------------------
        tvPrevisionXDays.setText(String.format(getString(R.string.PrevisionXDays),
                WarehouseData.getIntance().m_arrListDataWeatherDay.size()));

        // current situation
        //------------------------------------------------------------------------------------------
        TextView tvCurrentCondition = m_rootView.findViewById( R.id.tvCurrentCondition );
        TextView tvCurrentWind = m_rootView.findViewById( R.id.tvCurrentWind );

        ImageView imgCurrentWeather = m_rootView.findViewById( R.id.imgCurrentWeather );

        // This depends on m_DataWeatherHours having been filled together with the daily list.
        DataWeatherHour dataWeatherCurrent = WarehouseData.getIntance().m_DataWeatherHours.m_DataWeatherHour_1;

        tvCurrentCondition.setText(String.format(getString(R.string.TemperatureAndCondition),
                dataWeatherCurrent.m_iTemperature,
                WarehouseData.getIntance().m_WeatherUnit.m_strTemperatureUnit,
                dataWeatherCurrent.m_strDescrpiton ) );

        // update wind speed field
        tvCurrentWind.setText(String.format(getString(R.string.WindSpeed),
                dataWeatherCurrent.m_iWind,
                WarehouseData.getIntance().m_WeatherUnit.m_strWindUnit ) );

        // Get image
        String  strIcon = String.format( getString( R.string.IconUrlBase ),
                dataWeatherCurrent.m_strIconDescritpion );

        Bitmap bitmap = CacheStoreImage.getInstance().getImage( strIcon,getContext() );
        if( bitmap != null) {
            imgCurrentWeather.setImageBitmap(bitmap);
        }

        // display field
        m_llmain.setVisibility( View.VISIBLE );
    }

    @Override
    public void onInternetConnectionOk() {
        StartGetDatas();
    }
}
