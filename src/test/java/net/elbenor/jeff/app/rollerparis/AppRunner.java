package net.elbenor.jeff.app.rollerparis;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import net.elbenor.jeff.app.rollerparis.data.CacheStoreImage;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.maps.ShadowGoogleMap;
import net.elbenor.jeff.app.rollerparis.maps.ShadowMapView;
import net.elbenor.jeff.app.rollerparis.settings.SettingsData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test host: runs the app as a user would, from the splash screen, and reads its screens. */
public final class AppRunner {
    private AppRunner() {}

    /** The app's singletons outlive a test in Robolectric's sandbox: each test starts without them. */
    public static void reset() throws Exception {
        // Each pair is a class and the name of its static singleton field, which is set back to
        // null. A renamed field makes getDeclaredField throw.
        for (Object[] f : new Object[][]{{WarehouseData.class, "m_warehouseData"}, {SettingsData.class, "m_instance"}, {CacheStoreImage.class, "INSTANCE"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Starts the splash screen, grants the location permission as the user would, and returns the main screen it opens. */
    public static MainActivity launch() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        if (request != null) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // The result is delivered by hand, as after the user grants both permissions.
            splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        // Waits up to 5 s, polling about every 50 ms.
        Intent next = nextStartedActivity(splash.get(), 5000);
        if (next == null) {
            throw new AssertionError("the splash screen started nothing");
        }
        // The main screen is built from the splash's own intent, so any extras reach it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The next activity of this app that the given one starts, waiting for it up to timeoutMs (the splash starts it from a timer). */
    public static Intent nextStartedActivity(android.app.Activity activity, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        Intent intent;
        // getNextStartedActivity takes the intent off the queue, so an intent without a component
        // is dropped and the next one is read.
        while (((intent = shadowOf(activity).getNextStartedActivity()) == null || intent.getComponent() == null)
                && System.currentTimeMillis() < end) {
            idle(50);
        }
        // Null when the time ran out.
        return intent != null && intent.getComponent() != null ? intent : null;
    }

    /** Runs the main looper for about ms milliseconds, letting background tasks post their results. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // Runs what is queued now; the sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        // One last pass after the deadline, so a result posted during the final sleep is still
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after timeoutMs. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before each wait, so one that already holds returns without
        // idling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            idle(20);
        }
    }

    public static void navigate(MainActivity main, int destinationId) {
        Navigation.findNavController(main, R.id.nav_host_fragment).navigate(destinationId);
        // Leaves 100 ms for the new fragment's view and map to be built.
        idle(100);
    }

    /** The fragment the navigation graph shows now. */
    public static Fragment current(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The nav host's primary fragment is the destination shown now.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The map stand-in behind the first MapView under the given view, or null. */
    public static ShadowGoogleMap map(View root) {
        MapView mapView = find(root, MapView.class);
        if (mapView == null) {
            return null;
        }
        GoogleMap map = ((ShadowMapView) Shadow.extract(mapView)).getMap();
        return Shadow.extract(map);
    }

    /** Whether the map under the given view shows the my-location layer. */
    public static boolean myLocation(View root) {
        return ((ShadowMapView) Shadow.extract(find(root, MapView.class))).getMap().isMyLocationEnabled();
    }

    /** The controller behind an activity, for the system's steps: pause and resume, rotation. */
    public static ActivityController<MainActivity> controller(MainActivity main) {
        // Read from the shadow's private field, since launch returns the activity and drops its
        // controller.
        return ReflectionHelpers.getField(shadowOf(main), "controller");
    }

    /** How many wait dialogs are showing. */
    public static long waitDialogs() {
        // Dialogs shown earlier and since dismissed are not counted.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing()).count();
    }

    /**
     * Opens a list whose download is held, pauses and resumes it (one wait dialog stays), rotates
     * the phone, then lets the downloads run: the new list shows the given number of rows.
     */
    public static void pauseAndRotateWhileDownloading(int destinationId, int rows) {
        MainActivity main = launch();
        List<Runnable> downloads = new ArrayList<>();
        // Downloads are queued instead of run, so the screen stays waiting for them.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        navigate(main, destinationId);
        ActivityController<MainActivity> controller = controller(main);
        controller.pause().resume();
        idle(100);
        // Pausing and resuming must neither add a second dialog nor lose the first.
        if (waitDialogs() != 1) {
            throw new AssertionError(waitDialogs() + " wait dialogs");
        }
        controller.recreate();
        idle(100);
        // Later tasks run normally again; the held ones each get their own thread.
        ShadowPausedAsyncTask.overrideExecutor(null);
        downloads.forEach(download -> new Thread(download).start());
        // The check reads through controller.get(), the recreated activity, because the old
        // activity's views are gone.
        idleUntil(() -> list(controller.get()).getAdapter() != null && list(controller.get()).getAdapter().getItemCount() == rows, 10000);
        idle(200);
    }

    /**
     * Opens the detail of a list's row, revokes the location permission as the system settings
     * do, then opens that detail again: returns its view. The map showed my-location before.
     */
    public static View detailWithLocationRevoked(int listId, int rows, int row) {
        MainActivity main = openList(listId, rows);
        // getChildAt counts only the rows laid out, so row must be on screen.
        list(main).getChildAt(row).performClick();
        idle(300);
        if (!myLocation(current(main).getView())) {
            throw new AssertionError("no my-location with the permission");
        }
        // The permission is revoked while the process lives, so the next detail cannot rely on the
        // earlier grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Going back to the list and clicking the same row again builds a new detail fragment.
        navigate(main, listId);
        list(main).getChildAt(row).performClick();
        idle(300);
        return current(main).getView();
    }

    /** Opens the detail of a list's first row, then restarts the process on it: the list shows again. */
    public static void detailRestoredAfterProcessRestart(int listId, int rows, Class<? extends Fragment> listClass) throws Exception {
        MainActivity main = openList(listId, rows);
        list(main).getChildAt(0).performClick();
        idle(300);
        MainActivity restored = restartProcess(main);
        idleUntil(() -> listClass.isInstance(current(restored)) && list(restored).getChildCount() == rows, 5000);
    }

    /** The system ends the app in the background, then restores its screen from the saved state. */
    public static MainActivity restartProcess(MainActivity main) throws Exception {
        Bundle state = new Bundle();
        // The state is saved the way the system saves it before ending an app in the background.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        // The singletons are cleared, as a new process starts without them.
        reset();
        // Built from the same intent and the saved state, without passing through the splash
        // screen.
        return Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
    }

    /** Opens the index-th entry of the "more" sheet, as a user would. */
    public static void openFromMoreSheet(MainActivity main, int index) {
        main.findViewById(R.id.navigation_more).performClick();
        idle(100);
        // The index counts the sheet's items from 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle(100);
    }

    /** Launches the app and opens a list destination, waiting until it shows the given number of rows. */
    public static MainActivity openList(int destinationId, int rows) {
        MainActivity main = launch();
        navigate(main, destinationId);
        // The child count holds only the rows laid out, so the expected rows must fit on screen.
        idleUntil(() -> list(main).getChildCount() == rows, 5000);
        return main;
    }

    /** The list of the screen shown now. */
    public static RecyclerView list(MainActivity main) {
        RecyclerView list = find(current(main).getView(), RecyclerView.class);
        // Idles after the lookup so the caller reads rows from the latest layout.
        idle(50);
        return list;
    }

    /** The text of the given view in each row the list shows. */
    public static List<String> column(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), textId));
        }
        return texts;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Marker marker(ShadowGoogleMap map, String title) {
        // Returns the first marker with exactly that title; a marker with a null title never
        // matches.
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first, the root itself first, and returns null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
