/*
 * Exercises the navigation of MainActivity: the bottom bar items, the sheet opened from
 * navigation_more, the settings menu item, back press, the directions intent and every destination
 * in the nav graph. destination() reads the id of the NavController's current destination, and
 * each test compares it with the id it asked for. The last test fills the WarehouseData instance
 * from getIntance() with loaded lists, chosen items and weather parsed from a fixture before
 * visiting the screens that show one chosen item.
 */
package net.elbenor.jeff.app.rollerparis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.Menu;

import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.weather.DataWeather;
import net.elbenor.jeff.app.rollerparis.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
    }

    private static int destination(MainActivity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void bottomItemsSheetSettingsAndBackDriveTheMainScreen() {
        MainActivity main = AppRunner.launch();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        Menu items = nav.getMenu();
        // The last menu item is left out of this loop. Each other item, from the second-to-last
        // down to the first, must become the current destination when clicked.
        for (int i = items.size() - 2; i >= 0; i--) {
            nav.findViewById(items.getItem(i).getItemId()).performClick();
            AppRunner.idle(100);
            assertEquals(items.getItem(i).getItemId(), destination(main));
        }

        int[] sheetIds = {R.id.navigation_spot_google_map, R.id.navigation_course_list, R.id.navigation_ramble_list, R.id.navigation_associations};
        // Sheet entries are matched by position, so item i must lead to sheetIds[i].
        for (int i = 0; i < sheetIds.length; i++) {
            nav.findViewById(R.id.navigation_more).performClick();
            AppRunner.idle(100);
            AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
            // The sheet's title is the app name.
            assertEquals(main.getString(R.string.app_name), shadowOf(sheet).getTitle().toString());
            shadowOf(sheet).clickOnItem(i);
            AppRunner.idle(100);
            assertEquals(sheetIds[i], destination(main));
        }

        shadowOf(main).clickMenuItem(R.id.actionbar_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back press is expected to start a MAIN intent with the HOME category.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void directionsIntentNamesMapsOnlyWhenInstalled() {
        MainActivity main = AppRunner.launch();
        // With no Maps package installed, the directions URL carries the destination as lat,lng
        // with bicycling mode, and the intent names no package.
        main.startGoogleMapDirection(48.85f, 2.35f);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().contains("destination=48.85,2.35&travelmode=bicycling"));
        assertNull(browser.getPackage());

        // Once the Maps package is installed, the same call sets the intent's package to it.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(main.getPackageManager()).installPackage(maps);
        main.startGoogleMapDirection(48.85f, 2.35f);
        assertEquals("com.google.android.apps.maps", shadowOf(main).getNextStartedActivity().getPackage());
    }

    @Test
    public void everyDestinationOpensFromTheMainScreen() throws Exception {
        MainActivity main = AppRunner.launch();
        WarehouseData data = WarehouseData.getIntance();
        // Each chosen item is the first entry of its list. The restroom and spot lists are awaited
        // only after their maps are opened.
        AppRunner.idleUntil(() -> data.m_arrListFountains != null, 10000);
        data.m_FountainDataAlone = data.m_arrListFountains.get(0);
        AppRunner.navigate(main, R.id.navigation_restromms_google_map);
        AppRunner.idleUntil(() -> data.m_arrListRestroom != null, 10000);
        data.m_RestroomDataAlone = data.m_arrListRestroom.get(0);
        AppRunner.navigate(main, R.id.navigation_spot_google_map);
        AppRunner.idleUntil(() -> !data.m_arrListSpots.isEmpty(), 10000);
        data.m_spotAlone = data.m_arrListSpots.get(0);
        // Weather unit, hours and the seven day entries come from a JSON fixture parsed with Gson.
        DataWeather weather = new Gson().fromJson(new FileReader("src/test/resources/weather/forecast.json"), DataWeather.class);
        data.m_WeatherUnit = weather.m_Unit;
        data.m_DataWeatherHours = weather.m_Hours;
        data.m_arrListDataWeatherDay.addAll(Arrays.asList(weather.day1, weather.day2, weather.day3, weather.day4, weather.day5, weather.day6, weather.day7));
        data.m_arrWeatherHours.add(weather.m_Hours.m_DataWeatherHour_1);

        NavGraph graph = Navigation.findNavController(main, R.id.nav_host_fragment).getGraph();
        List<Integer> ids = new ArrayList<>();
        for (NavDestination d : graph) {
            ids.add(d.getId());
        }
        // Moves each id to the front in turn, so the order begins with associations, the ramble
        // list, then the course list. These list screens open before the detail screens whose data
        // is awaited below.
        for (int id : new int[]{R.id.navigation_course_list, R.id.navigation_ramble_list, R.id.navigation_associations}) {
            ids.remove((Integer) id);
            ids.add(0, id);
        }
        for (int id : ids) {
            // The course map, ramble detail and association detail each wait for a non-empty list.
            // Association detail also needs a chosen index, set to 0.
            if (id == R.id.navigation_course_google_map) {
                AppRunner.idleUntil(() -> !data.m_arrListCourses.isEmpty(), 10000);
            } else if (id == R.id.navigation_ramble_detail) {
                AppRunner.idleUntil(() -> !data.m_arrListRambles.isEmpty(), 10000);
            } else if (id == R.id.navigation_associations_detail) {
                AppRunner.idleUntil(() -> !data.m_arrAssociationData.isEmpty(), 10000);
                data.m_iLastIndexAssociationListSelected = 0;
            }
            AppRunner.navigate(main, id);
            AppRunner.idle(300);
            // The resource entry name labels a failure with the destination that did not open.
            assertEquals(main.getResources().getResourceEntryName(id), id, destination(main));
            assertNotNull(AppRunner.current(main).getView());
        }
    }
}
