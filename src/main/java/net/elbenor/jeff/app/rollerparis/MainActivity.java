/*
 * Hosts the app's bottom-navigation screens through a navigation controller, and gives fragments
 * helpers for analytics events and for launching cycling directions. Selections from the bottom
 * bar and from the "more" bottom sheet both end in m_navController.navigate with the menu item id,
 * so those ids must be destination ids in the navigation graph. The settings toolbar action opens
 * SettingsActivity, and Back shows the home screen.
 */
package net.elbenor.jeff.app.rollerparis;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment;

import net.elbenor.jeff.app.rollerparis.settings.SettingsActivity;

public class MainActivity extends AppCompatActivity  implements BottomNavigationView.OnNavigationItemSelectedListener, BottomSheetListener {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * True only for a non-debuggable install; until onCreate sets it, both sendEvent methods do
     * nothing, so the analytics field is never read before it is assigned.
     */
    private boolean m_bReleaseMode = false;
    private NavController m_navController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView NavigationView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_fountains_google_map,
                R.id.navigation_restromms_google_map,
                R.id.navigation_bicycle_way,
                R.id.navigation_weather,
                R.id.navigation_more,
                R.id.navigation_course_list,
                R.id.navigation_associations,
                R.id.navigation_ramble_list,
                R.id.navigation_spot_google_map)
                .build();

        m_navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, m_navController, appBarConfiguration);
        NavigationUI.setupWithNavController(NavigationView, m_navController);

        // Registered after setupWithNavController, this listener takes over item selection from
        // the one that call installs, so taps reach onNavigationItemSelected below.
        NavigationView.setOnNavigationItemSelectedListener(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A set FLAG_DEBUGGABLE means a debug build and keeps analytics off; any other install
        // counts as release.
        if( (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))){
            m_bReleaseMode = false;
        }
        else{
            m_bReleaseMode = true;
        }
    }

    /**
     * Logs a "Display_fragment" event with the fragment name as its "name" parameter, or nothing
     * in debuggable builds.
     */
    public void sendEventDisplayFragment(String fragmentName){
        if(m_bReleaseMode){
            Bundle bundle = new Bundle();
            bundle.putString("name", fragmentName);
            mFirebaseAnalytics.logEvent("Display_fragment", bundle);
        }
    }

    public void sendEventClickButton(String buttonName){
        if(m_bReleaseMode){
            Bundle bundle = new Bundle();
            bundle.putString("name", buttonName);
            mFirebaseAnalytics.logEvent("Click_button", bundle);
        }
    }

    /**
     * Asks the package manager for the Maps app by package name; a NameNotFoundException is how
     * absence is reported, and it maps to false.
     */
    public boolean isGoogleMapsInstalled(){
        try{
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds a bicycling directions URL from the coordinates, for example 48.85f and 2.35f give
     * "destination=48.85,2.35"; with Maps installed the intent is pinned to it, otherwise the
     * system picks any app that opens the URL.
     */
    public void startGoogleMapDirection(float latitude, float longitude){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination="+latitude+","+longitude+"&travelmode=bicycling"));
        if( isGoogleMapsInstalled() ){
            intent.setPackage("com.google.android.apps.maps");
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back always shows the home screen instead of popping the navigation stack or finishing
        // this activity.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; Ceci ajoute des éléments à la barre d'action si elle est présente.
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.actionbar_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        int iSelectedItemId = item.getItemId();
        // The "more" item never navigates: it opens a sheet built from menu_more, whose choices
        // come back through onSheetItemSelected with this activity as listener.
        if( iSelectedItemId == R.id.navigation_more ){
            new BottomSheetMenuDialogFragment.Builder(this).setSheet(R.menu.menu_more).setTitle(R.string.app_name).setListener(this).show(getSupportFragmentManager());
            return true;
        }
        else{
            // Navigates to the destination whose id equals the tapped item id; returning true lets
            // the bar mark the item as selected.
            m_navController.navigate(item.getItemId());
        }

        return true;
    }

    @Override
    public void onSheetShown(@NonNull BottomSheetMenuDialogFragment bottomSheet, @Nullable Object object) {
        //do nothing
    }

    @Override
    public void onSheetItemSelected(@NonNull BottomSheetMenuDialogFragment bottomSheet, MenuItem item, @Nullable Object object) {
        // Sheet items navigate like bottom-bar items, so each menu_more item id must be a
        // destination in the graph.
        m_navController.navigate(item.getItemId());
    }

    @Override
    public void onSheetDismissed(@NonNull BottomSheetMenuDialogFragment bottomSheet, @Nullable Object object, int dismissEvent) {
        //do nothing
    }

}
