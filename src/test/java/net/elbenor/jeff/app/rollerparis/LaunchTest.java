/*
 * Checks the start-up path of SplashScreenActivity under Robolectric. On a first run it clears the
 * image cache, sets firstStart in MyPrefsFile and asks for both location permissions. With the
 * permission and a network, it starts MainActivity. Each test builds the splash with
 * Robolectric.buildActivity and reads started activities and dialogs through shadows.
 * assertStartsMain waits for the MainActivity intent, because that start does not happen in the
 * same call as the grant.
 */
package net.elbenor.jeff.app.rollerparis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    /**
     * Fine then coarse location. This order must match the requested array for assertArrayEquals
     * and the result arrays passed below.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Creates two empty files in the files directory, so the tests can check which one a first run
     * deletes.
     */
    private void cacheFiles() throws Exception {
        for (String name : new String[]{"icon.png", "restroomAdress.txt"}) {
            app.openFileOutput(name, Context.MODE_PRIVATE).close();
        }
    }

    private static void assertStartsMain(SplashScreenActivity splash) {
        // Waits with a limit of 5000 for the next started activity, and fails unless it targets
        // MainActivity.
        Intent next = AppRunner.nextStartedActivity(splash, 5000);
        assertNotNull("MainActivity not started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstRunClearsImageCacheAsksLocationAndStartsMain() throws Exception {
        cacheFiles();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The first run deletes icon.png but keeps restroomAdress.txt.
        assertFalse(new File(app.getFilesDir(), "icon.png").exists());
        assertTrue(new File(app.getFilesDir(), "restroomAdress.txt").exists());
        // firstStart goes from unset (read as -1 here) to 1.
        assertEquals(1, app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("firstStart", -1));

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(LOCATION, request.requestedPermissions);
        // The permission request also shows up as a started activity, and reading it here takes it
        // off the queue.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(LOCATION);
        splash.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{GRANTED, GRANTED});
        // No activity starts in the same call as the grant; assertStartsMain then waits for
        // MainActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertStartsMain(splash);
    }

    @Test
    public void grantThenResumeStartsMainOnce() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        int code = shadowOf(splash).getLastRequestedPermission().requestCode;
        // Takes the permission request intent off the queue, so only later starts are seen.
        shadowOf(splash).getNextStartedActivity();
        // The permission dialog pauses the splash; its answer comes before the splash resumes.
        controller.pause();
        shadowOf(app).grantPermissions(LOCATION);
        splash.onRequestPermissionsResult(code, LOCATION, new int[]{GRANTED, GRANTED});
        controller.resume();
        assertStartsMain(splash);
        // A second wait of 800 must find nothing, so granting before resuming starts MainActivity
        // only once.
        assertNull(AppRunner.nextStartedActivity(splash, 800));
    }

    @Test
    public void laterRunWithPermissionKeepsCacheAndChecksConnection() throws Exception {
        // With firstStart already 1 and the permission granted, the splash makes no request and
        // keeps the cached files.
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putInt("firstStart", 1).commit();
        cacheFiles();
        shadowOf(app).grantPermissions(LOCATION);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(new File(app.getFilesDir(), "icon.png").exists());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertStartsMain(splash);
    }

    @Test
    public void offlineShowsDialogUntilNetworkComes() {
        shadowOf(app).grantPermissions(LOCATION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pas d'internet", shadowOf(dialog).getTitle().toString());
        assertNull(AppRunner.nextStartedActivity(splash, 600));

        // Fires the first registered network callback as if a network had appeared. The dialog
        // must then close and MainActivity start.
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(null);
        AppRunner.idle(50);
        assertFalse(dialog.isShowing());
        assertStartsMain(splash);
    }

    @Test
    public void refusedOrPartialPermissionShowsExitDialog() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        int code = shadowOf(splash).getLastRequestedPermission().requestCode;
        shadowOf(splash).getNextStartedActivity();
        // Both denied and each half-granted result count as a refusal.
        for (int[] results : new int[][]{{DENIED, DENIED}, {GRANTED, DENIED}, {DENIED, GRANTED}}) {
            splash.onRequestPermissionsResult(code, LOCATION, results);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.errorNotPermissionLocate), shadowOf(dialog).getMessage().toString());
            assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            dialog.dismiss();
        }
        // None of the refusals starts MainActivity.
        assertNull(AppRunner.nextStartedActivity(splash, 600));
    }
}
