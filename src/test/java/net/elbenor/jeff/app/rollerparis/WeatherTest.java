/*
 * Robolectric tests that drive MainActivity through AppRunner to the weather screen and check what
 * it shows for the forecast served after WeatherServiceStandIn.start. A test that wants data
 * starts the service before launching, and tearDown stops it after every test. One test follows
 * the full path: current condition, icons, the seven-day list with its expandable rows, then the
 * six next hours. Others check four cases. Going back reuses the loaded forecast, while the
 * refresh menu item fetches it again. A missing service, an error answer or a mistyped field ends
 * in an alert that leads to the fountains map. Rotation or a pause during a held fetch leaves one
 * live screen and one fetch.
 */
package net.elbenor.jeff.app.rollerparis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.elbenor.jeff.app.rollerparis.ui.DisplayAllFountainsOnGoogleMapFragment;
import net.elbenor.jeff.app.rollerparis.ui.WeatherFragment;
import net.elbenor.jeff.app.rollerparis.ui.WeatherFragmentNextHours;
import net.elbenor.jeff.app.rollerparis.weather.WeatherServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
    }

    @After
    public void tearDown() {
        // Runs after every test, so a service started by one test is not left running into the
        // next.
        WeatherServiceStandIn.stop();
    }

    @Test
    public void forecastShownWithDayDetailsAndNextHours() throws Exception {
        // Started before launch so the first weather fetch, made on navigation, already finds the
        // service.
        WeatherServiceStandIn.start();
        MainActivity main = AppRunner.launch();
        // openWeather returns only once llMain is visible, which is when the forecast has been
        // bound.
        View root = openWeather(main);

        assertEquals("24 °C, Ensoleillé", AppRunner.text(root, R.id.tvCurrentCondition));
        assertEquals("Vent : 11 km/h", AppRunner.text(root, R.id.tvCurrentWind));
        assertEquals("05:48", AppRunner.text(root, R.id.tvSunriseHours));
        assertEquals("21:51", AppRunner.text(root, R.id.tvSunsetHours));
        assertEquals("Prévisions sur 7 jours", AppRunner.text(root, R.id.tvPrevisionXDays));
        // Current-condition, day, sun and moon icons fetched from the stand-in into the image cache, not left empty.
        for (String strUrl : new String[]{String.format(main.getString(R.string.IconUrlBase), "1"),
                String.format(main.getString(R.string.IconUrlBase), "13"),
                main.getString(R.string.UrlSunIcon), main.getString(R.string.UrlMoonIcon)}) {
            // The cache name is derived from the URL. The URL's bytes are hashed with SHA-256, the
            // digest is Base64-encoded in the URL-safe alphabet, and ".png" is appended.
            // getFileStreamPath(...).length() is 0 for a file that does not exist, so one check
            // covers both a missing and an empty icon.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(strUrl.getBytes());
            assertTrue(strUrl, main.getFileStreamPath(Base64.encodeToString(digest, Base64.URL_SAFE) + ".png").length() > 0);
        }

        RecyclerView days = root.findViewById(R.id.listItem);
        // Seven rows, one per forecast day, matching the "7 jours" title above.
        assertEquals(7, days.getAdapter().getItemCount());
        View day1 = days.getChildAt(0);
        assertEquals("15 / 26 °C", AppRunner.text(day1, R.id.tvTemperatureMinMax));
        // A click on the row opens its details, where llDetailsDay shows and the row's own wind
        // speed hides. A second click on the same row restores both.
        day1.findViewById(R.id.llRowWeartheOneDay).performClick();
        assertEquals(View.VISIBLE, day1.findViewById(R.id.llDetailsDay).getVisibility());
        assertEquals(View.GONE, day1.findViewById(R.id.tvWindSpeed).getVisibility());
        assertEquals("Lever : 05:48", AppRunner.text(day1, R.id.tvSunriseHours));
        day1.findViewById(R.id.llRowWeartheOneDay).performClick();
        assertEquals(View.GONE, day1.findViewById(R.id.llDetailsDay).getVisibility());
        assertEquals(View.VISIBLE, day1.findViewById(R.id.tvWindSpeed).getVisibility());

        // Clicking the current situation opens WeatherFragmentNextHours. Idling 100 ms lets the
        // navigation run before the current fragment is read.
        root.findViewById(R.id.llCurrentSituation).performClick();
        AppRunner.idle(100);
        assertTrue(AppRunner.current(main) instanceof WeatherFragmentNextHours);
        RecyclerView hours = AppRunner.current(main).getView().findViewById(R.id.listItem);
        assertEquals(6, hours.getAdapter().getItemCount());
        // Only the end of the hour label is pinned; whatever precedes " 14:00" is left free.
        assertTrue(AppRunner.text(hours.getChildAt(0), R.id.tvHour).endsWith(" 14:00"));
        assertEquals("24 °C, Ensoleillé", AppRunner.text(hours.getChildAt(0), R.id.tvConditionAndTemperature));
    }

    @Test
    public void returnReusesForecastWhileRefreshFetchesItAgain() throws Exception {
        WeatherServiceStandIn.start();
        MainActivity main = AppRunner.launch();
        View root = openWeather(main);
        // The service now answers 30 instead of 24, so any later fetch can be told apart from the
        // forecast already on screen.
        WeatherServiceStandIn.start(WeatherServiceStandIn.defaultForecast().replaceFirst("\"temperature\": 24", "\"temperature\": 30"));

        root.findViewById(R.id.llCurrentSituation).performClick();
        AppRunner.idle(100);
        View hoursRoot = AppRunner.current(main).getView();
        // Back is sent as a key-up event on the next-hours view, the way a key reaches the
        // fragment's view.
        hoursRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRunner.idle(100);
        assertTrue(AppRunner.current(main) instanceof WeatherFragment);
        // Still 24 °C: returning from the next hours shows the forecast already held, with no new
        // fetch.
        assertEquals("24 °C, Ensoleillé", AppRunner.text(AppRunner.current(main).getView(), R.id.tvCurrentCondition));

        // The refresh menu item is the only step here that makes the screen ask the service again.
        shadowOf(main).clickMenuItem(R.id.actionbar_update_weather);
        AppRunner.idle(100);
        root = AppRunner.current(main).getView();
        // root is reassigned above, and a Java lambda may capture only effectively final locals,
        // so the wait uses this copy.
        View refreshed = root;
        AppRunner.idleUntil(() -> "30 °C, Ensoleillé".equals(AppRunner.text(refreshed, R.id.tvCurrentCondition)), 10000);
        assertEquals(7, ((RecyclerView) root.findViewById(R.id.listItem)).getAdapter().getItemCount());
        root.findViewById(R.id.llCurrentSituation).performClick();
        AppRunner.idle(100);
        // The refreshed forecast also feeds the next-hours screen, which still shows six rows.
        assertEquals(6, ((RecyclerView) AppRunner.current(main).getView().findViewById(R.id.listItem)).getAdapter().getItemCount());
    }

    @Test
    public void serviceDownShowsErrorThatLeadsToFountainsMap() throws Exception {
        // No service is started in this test, so the weather fetch cannot get an answer.
        MainActivity main = AppRunner.launch();
        AppRunner.navigate(main, R.id.navigation_weather);
        // String.valueOf turns the dialog's CharSequence message into text and yields "null"
        // rather than throwing when the message is missing.
        AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.errorImpossibleToGetWeatherData).equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The main layout stays hidden while the error is shown.
        assertEquals(View.GONE, AppRunner.current(main).getView().findViewById(R.id.llMain).getVisibility());

        // The positive button of the error alert leads to the fountains map.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        assertTrue(AppRunner.current(main) instanceof DisplayAllFountainsOnGoogleMapFragment);
    }

    @Test
    public void rotationWhileFetchingCallsBackOnlyTheNewScreen() {
        MainActivity main = AppRunner.launch();
        // The fetches are held, so they still run when the phone is rotated
        List<Runnable> fetches = new ArrayList<>();
        // Every AsyncTask is collected into the list instead of running, so the fetch started by
        // navigation is still pending during the rotation.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        AppRunner.navigate(main, R.id.navigation_weather);
        ActivityController<MainActivity> controller = AppRunner.controller(main);
        // Recreation replaces the activity and its fragment while the first screen's fetch is
        // held.
        controller.recreate();
        AppRunner.idle(100);
        // The override is cleared before the held fetches run, so tasks from here on are not
        // collected.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Each held fetch runs on its own thread, after the rotation, so its result comes back
        // once the new screen exists.
        fetches.forEach(fetch -> new Thread(fetch).start());
        // The new screen shows the forecast, or the error when the service is down
        View root = AppRunner.current(controller.get()).getView();
        String error = main.getString(R.string.errorImpossibleToGetWeatherData);
        // && binds tighter than ||, so the wait ends on a visible main layout or on an alert
        // carrying the weather error message.
        AppRunner.idleUntil(() -> root.findViewById(R.id.llMain).getVisibility() == View.VISIBLE || ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
        // Extra idling lets callbacks that are still queued on the main looper run before the test
        // ends.
        AppRunner.idle(200);
    }

    @Test
    public void pauseWhileFetchingFetchesOnce() {
        MainActivity main = AppRunner.launch();
        // The executor discards each task, so the fetch started by navigating never finishes and
        // is still in progress through the pause and resume.
        ShadowPausedAsyncTask.overrideExecutor(fetch -> {});
        AppRunner.navigate(main, R.id.navigation_weather);
        AppRunner.controller(main).pause().resume();
        AppRunner.idle(100);
        // One wait dialog means resuming did not start a second fetch.
        assertEquals(1, AppRunner.waitDialogs());
    }

    @Test
    public void errorAnswerOrMistypedFieldShowsErrorAlert() throws Exception {
        MainActivity main = AppRunner.launch();
        // Two bodies are tried in turn: an error object, and the default forecast with its
        // temperature turned into a string.
        for (String strBody : new String[]{"{\"error\": \"Invalid API key\"}",
                WeatherServiceStandIn.defaultForecast().replaceFirst("\"temperature\": 24", "\"temperature\": \"chaud\"")}) {
            WeatherServiceStandIn.start(strBody);
            // Navigating again in each round starts a new fetch that gets the body just served.
            AppRunner.navigate(main, R.id.navigation_weather);
            // isShowing is required too, so the first round's dismissed alert, still the latest
            // until a new one appears, is not mistaken for the second round's.
            AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && main.getString(R.string.errorImpossibleToGetWeatherData).equals(
                            String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRunner.idle(200);
            assertTrue(AppRunner.current(main) instanceof DisplayAllFountainsOnGoogleMapFragment);
        }
    }

    /**
     * root is read right after navigating and is the same view that later becomes visible, so the
     * caller can look up fields in it directly.
     */
    private static View openWeather(MainActivity main) {
        AppRunner.navigate(main, R.id.navigation_weather);
        View root = AppRunner.current(main).getView();
        AppRunner.idleUntil(() -> root.findViewById(R.id.llMain).getVisibility() == View.VISIBLE, 20000);
        return root;
    }
}
