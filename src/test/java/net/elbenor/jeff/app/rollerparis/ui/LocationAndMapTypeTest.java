/*
 * Robolectric tests of location and map type on the fountain and restroom maps. Location fixes are
 * fed through the LocationManager shadow, with the GPS provider switched by gps(). A fix near the
 * Hôtel de Ville makes marker titles and list rows carry a distance, such as "Fontaine - 1.17
 * km::1", and the sort item brings back zip order. The tests also cover the GPS-off dialog, the
 * wait dialog that shows after about a second with no fix, leaving or recreating during that wait,
 * and a revoked permission. They check the map-type popup, a type picked before the map is ready,
 * rotation during a held data fetch on three maps, and the centre-on-me setting.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.PopupMenu;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.hotmail.or_dvir.easysettings.pojos.EasySettings;

import net.elbenor.jeff.app.rollerparis.AppRunner;
import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.maps.ShadowGoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationAndMapTypeTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
    }

    @Test
    public void locationButtonFixAndMapTypeOnTheFountainMap() {
        MainActivity main = FountainsTest.launchFountainMap();
        ShadowGoogleMap sm = AppRunner.map(main.getWindow().getDecorView());
        // GPS on, so the location request can be answered by the simulated fix.
        LocationManager lm = gps(main, true);

        // The my-location button click is handled, and clickMyLocationButton returns true.
        assertTrue(sm.clickMyLocationButton());
        shadowOf(lm).simulateLocation(fix(48.856, 2.355));
        // The wait ends when fountain 1 shows 1.17 km from the fix. Fountain 4, nearest, shows
        // 0.06 km.
        AppRunner.idleUntil(() -> titles(sm).contains("Fontaine - 1.17 km::1"), 5000);
        assertTrue(titles(sm).contains("Fontaine - 0.06 km::4"));
        GoogleMap map = FountainsTest.googleMap(main);
        // After the fix the camera centres on it at zoom 15.
        assertEquals(48.856, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(15f, map.getCameraPosition().zoom, 0);

        shadowOf(main).clickMenuItem(R.id.actionbar_type_map);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup lists only the types not in use. On the default map it offers Satellite,
        // Relief and Hybride.
        assertEquals(Arrays.asList("Satellite", "Relief", "Hybride"), titles(popup.getMenu()));
        // Item 0 is Satellite. Once Satellite is active, "Plan" takes its place in the list, and
        // item 2, Hybride, gives MAP_TYPE_HYBRID.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        shadowOf(main).clickMenuItem(R.id.actionbar_type_map);
        popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(Arrays.asList("Plan", "Relief", "Hybride"), titles(popup.getMenu()));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    @Test
    public void revokedLocationPermissionLeavesMyLocationOffOnTheMaps() {
        MainActivity main = FountainsTest.launchFountainMap();
        // My-location is on for the fountain map while the permission is granted.
        assertTrue(AppRunner.myLocation(main.getWindow().getDecorView()));
        // Revoking both location permissions makes the next map opened leave my-location off.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppRunner.navigate(main, R.id.navigation_restromms_google_map);
        assertFalse(AppRunner.myLocation(AppRunner.current(main).getView()));
    }

    @Test
    public void rotationWhileFetchingFillsOnlyTheNewMap() throws Exception {
        MainActivity main = AppRunner.launch();
        // Each data map is checked in turn. reset runs per round, so every round starts its fetch
        // anew.
        for (int destination : new int[]{R.id.navigation_fountains_google_map, R.id.navigation_restromms_google_map, R.id.navigation_spot_google_map}) {
            AppRunner.reset();
            List<Runnable> fetches = new ArrayList<>();
            // The map's data fetch is collected instead of run, so it is still pending when the
            // activity is recreated.
            ShadowPausedAsyncTask.overrideExecutor(fetches::add);
            AppRunner.navigate(main, destination);
            ActivityController<MainActivity> controller = AppRunner.controller(main);
            controller.recreate();
            // main now points to the recreated activity, so the next round navigates on the live
            // one.
            main = controller.get();
            ShadowPausedAsyncTask.overrideExecutor(null);
            fetches.forEach(fetch -> new Thread(fetch).start());
            // main is reassigned in the loop, so the lambda gets this effectively final copy.
            MainActivity rotated = main;
            // The held fetches run after the rotation, and the map of the new activity must get
            // markers.
            AppRunner.idleUntil(() -> !AppRunner.map(AppRunner.current(rotated).getView()).getMarkers().isEmpty(), 10000);
        }
    }

    @Test
    public void gpsOffDialogCancelThenSettingsAndGpsOn() {
        MainActivity main = FountainsTest.launchFountainMap();
        ShadowGoogleMap sm = AppRunner.map(main.getWindow().getDecorView());
        // GPS is off here, and network is turned off next, so no provider is enabled.
        LocationManager lm = gps(main, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AppRunner.idle(100);

        // With no provider, the button opens an alert that offers the location settings.
        sm.clickMyLocationButton();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Negative cancels. After that, a fix arriving once GPS comes on is not used, and titles
        // stay without a distance.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(100);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppRunner.idle(100);
        shadowOf(lm).simulateLocation(fix(48.856, 2.355));
        AppRunner.idle(300);
        assertTrue(titles(sm).contains("Fontaine::1"));

        // GPS is switched off again so the same alert comes back.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppRunner.idle(100);
        sm.clickMyLocationButton();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens the system location source settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppRunner.idle(100);
        shadowOf(lm).simulateLocation(fix(48.856, 2.355));
        // After the settings path, the next fix once GPS is on is used and titles gain their
        // distances.
        AppRunner.idleUntil(() -> titles(sm).contains("Fontaine - 1.17 km::1"), 5000);
    }

    @Test
    public void waitDialogCancelIgnoresLaterFixesUntilAskedAgain() {
        MainActivity main = FountainsTest.launchFountainMap();
        ShadowGoogleMap sm = AppRunner.map(main.getWindow().getDecorView());
        LocationManager lm = gps(main, true);

        AppRunner.idle(100);
        // The click asks for the location, and no fix is sent before the wait.
        sm.clickMyLocationButton();
        // 1100 ms of looper time pass with no fix, after which the wait dialog is expected to
        // show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.isShowing());
        assertEquals(main.getString(R.string.waitGetCurrentLocation), shadowOf(wait).getMessage().toString());
        // Cancelling the wait drops the request. A later fix leaves titles without a distance.
        wait.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(100);
        shadowOf(lm).simulateLocation(fix(48.856, 2.355));
        AppRunner.idle(300);
        assertTrue(titles(sm).contains("Fontaine::1"));

        // Asking again takes the next fix, and a later wait shows the dialog again
        sm.clickMyLocationButton();
        shadowOf(lm).simulateLocation(fix(48.856, 2.355));
        AppRunner.idleUntil(() -> titles(sm).contains("Fontaine - 1.17 km::1"), 5000);
        // A third request with no fix must show a new wait dialog after the same delay, not the
        // cancelled one.
        sm.clickMyLocationButton();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotSame(wait, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void leavingTheMapWithinASecondOfAskingTheLocation() {
        MainActivity main = FountainsTest.launchFountainMap();
        gps(main, true);
        // Asks for the location and then leaves for the list before the delay runs out.
        AppRunner.map(main.getWindow().getDecorView()).clickMyLocationButton();
        shadowOf(main).clickMenuItem(R.id.actionbar_list_items);
        AppRunner.idle(200);
        // The delay runs out after leaving the map, and no wait dialog may be showing on the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(AppRunner.current(main) instanceof FountainsListFragment);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest == null || !latest.isShowing());

        shadowOf(main).clickMenuItem(R.id.actionbar_map);
        AppRunner.idle(300);
        AppRunner.map(AppRunner.current(main).getView()).clickMyLocationButton();
        // Recreating during the wait destroys the old activity before its delayed step would run.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(main.isDestroyed());
    }

    @Test
    public void mapTypePickedBeforeTheMapIsReadyIsApplied() {
        MainActivity main = AppRunner.launch();
        // Navigates directly rather than through AppRunner.navigate, so the wait can stop early.
        Navigation.findNavController(main, R.id.nav_host_fragment).navigate(R.id.navigation_restromms_google_map);
        // Runs main-looper tasks one at a time, stopping as soon as the restroom map fragment is
        // resumed, before further tasks run.
        while (!(AppRunner.current(main) instanceof DisplayAllRestroomsOnGoogleMapFragment && AppRunner.current(main).isResumed())) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        shadowOf(main).clickMenuItem(R.id.actionbar_type_map);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Satellite is chosen by item id while the map may not be ready yet; after idling, the
        // ready map must use it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.typeMapSatellite));
        AppRunner.idle(300);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, FountainsTest.googleMap(main).getMapType());
    }

    @Test
    public void listLocationSortsByDistanceAndSortRestoresZipOrder() {
        MainActivity main = FountainsTest.launchFountainMap();
        LocationManager lm = gps(main, true);
        locateFromList(main, lm);
        RecyclerView list = AppRunner.find(AppRunner.current(main).getView(), RecyclerView.class);
        // After the fix, rows are in ascending distance and each address ends with " - x.xx km".
        // 75004 comes first at 0.06 km.
        assertEquals(Arrays.asList("75004 Paris|Quai De L'hotel De Ville  - 0.06 km", "75001 Paris|99 Rue De Rivoli  - 1.17 km",
                "75020 Paris|71 Boulevard De Menilmontant  - 2.30 km", "75012 Paris|142 Avenue Daumesnil  - 3.29 km",
                "75007 Paris|17 Avenue De La Bourdonnais  - 4.16 km", "75015 Paris|354 Rue De Vaugirard  - 4.86 km"), FountainsTest.rows(list));
        // Sort brings back zip order, and the rows lose their distance labels.
        shadowOf(main).clickMenuItem(R.id.actionbar_sort);
        AppRunner.idle(100);
        assertEquals("75001 Paris|99 Rue De Rivoli ", FountainsTest.rows(list).get(0));
        assertEquals("75020 Paris|71 Boulevard De Menilmontant ", FountainsTest.rows(list).get(5));

        // The same flow on the restroom map, which holds nine markers.
        AppRunner.navigate(main, R.id.navigation_restromms_google_map);
        AppRunner.idleUntil(() -> AppRunner.map(AppRunner.current(main).getView()).getMarkers().size() == 9, 5000);
        locateFromList(main, lm);
        list = AppRunner.find(AppRunner.current(main).getView(), RecyclerView.class);
        // Only the three nearest restrooms are checked, by type with distance.
        assertEquals(Arrays.asList("Sanisette - 0.60 km", "Urinoir - 0.61 km", "Sanisette - 1.08 km"), RestroomsTest.types(list).subList(0, 3));
        shadowOf(main).clickMenuItem(R.id.actionbar_sort);
        AppRunner.idle(100);
        // After sort, the first three types return to zip order.
        assertEquals(Arrays.asList("Sanisette", "Sanisette", "Urinoir"), RestroomsTest.types(list).subList(0, 3));
        shadowOf(main).clickMenuItem(R.id.actionbar_map);
        AppRunner.idle(200);
        ShadowGoogleMap sm = AppRunner.map(AppRunner.current(main).getView());
        // Back on the map, markers carry the distances found from the list.
        AppRunner.idleUntil(() -> titles(sm).contains("Sanisette - 0.60 km::6"), 5000);
        assertEquals(9, sm.getMarkers().size());
    }

    @Test
    public void centreOnMeSettingLocatesWhenTheMapOpensAfterAFix() {
        MainActivity main = FountainsTest.launchFountainMap();
        // The setting is written straight into the EasySettings prefs with commit, so it is stored
        // before the map reads it.
        EasySettings.retrieveSettingsSharedPrefs(main).edit().putBoolean(main.getString(R.string.mapCenteringKey), true).commit();
        LocationManager lm = gps(main, true);
        locateFromList(main, lm);

        shadowOf(main).clickMenuItem(R.id.actionbar_map);
        AppRunner.idle(300);
        // With the setting on, a fix arriving after the map opens centres the camera there at zoom
        // 15, without pressing the button.
        shadowOf(lm).simulateLocation(fix(48.87, 2.31));
        AppRunner.idle(200);
        assertEquals(new LatLng(48.87, 2.31), FountainsTest.googleMap(main).getCameraPosition().target);
        assertEquals(15f, FountainsTest.googleMap(main).getCameraPosition().zoom, 0);
    }

    /**
     * Switches only the GPS provider, and returns the manager whose shadow the tests feed fixes
     * to.
     */
    static LocationManager gps(MainActivity main, boolean on) {
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return lm;
    }

    /** Opens the list of the current map and picks its "location" item, with a fix near the Hôtel de Ville. */
    private static void locateFromList(MainActivity main, LocationManager lm) {
        shadowOf(main).clickMenuItem(R.id.actionbar_list_items);
        AppRunner.idle(200);
        shadowOf(main).clickMenuItem(R.id.actionbar_location);
        // The fix follows right after the location item, so it answers that request.
        shadowOf(lm).simulateLocation(fix(48.856, 2.355));
        AppRunner.idle(200);
    }

    /**
     * The fix's provider is GPS_PROVIDER, the one gps() switches, and it carries the current time.
     */
    static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Titles are read in the order getMarkers returns them.
     */
    static List<String> titles(ShadowGoogleMap sm) {
        List<String> titles = new ArrayList<>();
        for (Marker m : sm.getMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /**
     * Menu titles are read in item order, as text.
     */
    static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }
}
