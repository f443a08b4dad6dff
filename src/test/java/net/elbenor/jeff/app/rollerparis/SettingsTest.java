/*
 * Tests the settings screen and how its stored map type reaches the maps. One test runs the real
 * start-up from splash to main to settings, chooses satellite in the map type dialog, and expects
 * the same map object to switch once main restarts. Another seeds a map type saved under an
 * English label and expects the normal map. The third checks the share, rate and about entries.
 * The click helper finds entries by the tag that holds their key string.
 */
package net.elbenor.jeff.app.rollerparis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.hotmail.or_dvir.easysettings.pojos.EasySettings;

import net.elbenor.jeff.app.rollerparis.maps.ShadowMapView;
import net.elbenor.jeff.app.rollerparis.settings.SettingsActivity;
import net.elbenor.jeff.app.rollerparis.settings.SettingsData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Clicks the entry tagged with the key string, then idles 50 ms so the resulting dialog or
     * intent exists before the test reads it.
     */
    private void click(SettingsActivity settings, int keyId) {
        settings.findViewById(R.id.settingsContainer).findViewWithTag(settings.getString(keyId)).performClick();
        AppRunner.idle(50);
    }

    @Test
    public void mapTypeChosenInSettingsIsWhatTheMapsShow() {
        // Both location permissions are granted before the splash screen starts, so the flow below
        // runs with them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // MainActivity is built from the intent the splash screen starts, with a wait of up to
        // 5000 ms, which reproduces real start-up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppRunner.nextStartedActivity(splash, 5000)).setup();
        AppRunner.idle(200);
        // Shadow.extract turns the first MapView in the window into its ShadowMapView to reach the
        // GoogleMap it serves.
        GoogleMap map = ((ShadowMapView) Shadow.extract(AppRunner.find(main.get().getWindow().getDecorView(), MapView.class))).getMap();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        SettingsData data = SettingsData.getIntance(app);
        assertTrue(EasySettings.retrieveSettingsSharedPrefs(app).contains(app.getString(R.string.MapTypeKey)));
        // After start-up the map type key is stored and its id is 1, the value of
        // GoogleMap.MAP_TYPE_NORMAL.
        assertEquals(1, data.GetCurrentMapTypeId());
        assertEquals(Arrays.asList(app.getString(R.string.typeBicycleWayReal), app.getString(R.string.typeBicycleWayBusLine),
                app.getString(R.string.typeBicycleWayBand)), data.GetCurrentBicycleWayTypes());

        shadowOf(main.get()).clickMenuItem(R.id.actionbar_settings);
        Intent toSettings = shadowOf(main.get()).getNextStartedActivity();
        // Main is only paused and stopped, not destroyed, so restart().resume() at 360 reuses the
        // same activity and the same map object held in map.
        main.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup();
        click(settings.get(), R.string.MapTypeKey);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] choices = shadowOf(dialog).getItems();
        // The item is picked by its label rather than by position, so the test does not depend on
        // the order of the dialog's choices; the positive button then confirms it.
        shadowOf(dialog).clickOnItem(Arrays.asList(choices).indexOf(app.getString(R.string.mapTypeSatellite)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(50);
        settings.pause().stop().destroy();

        main.restart().resume();
        AppRunner.idle(100);
        // The map captured before the settings visit now shows satellite, so the new setting is
        // reapplied on restart and resume.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void mapTypeSavedInAnotherLanguageGivesThePlan() {
        // Saved while the app ran in English: no French name matches it
        EasySettings.retrieveSettingsSharedPrefs(app).edit().putString(app.getString(R.string.MapTypeKey), "Hybrid").commit();
        MainActivity main = AppRunner.launch();
        AppRunner.idle(200);
        GoogleMap map = ((ShadowMapView) Shadow.extract(AppRunner.find(main.getWindow().getDecorView(), MapView.class))).getMap();
        // A stored label that matches no French name falls back to MAP_TYPE_NORMAL instead of
        // failing.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void basicEntriesShareRateAndOpenAbout() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The rate entry opens the http form of this store address, as the replace at 390 expects.
        String storeUrl = "https://play.google.com/store/apps/details?id=" + app.getPackageName();

        click(settings, R.string.shareAppKey);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the MsgShareApp string, a newline, then the store address.
        assertEquals(app.getString(R.string.MsgShareApp) + "\n" + storeUrl, share.getStringExtra(Intent.EXTRA_TEXT));

        click(settings, R.string.toGooglePlayKey);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storeUrl.replace("https:", "http:"), rate.getDataString());

        click(settings, R.string.aboutKey);
        Intent about = shadowOf(settings).getNextStartedActivity();
        // About opens AboutActivity by explicit component; the test then builds it from that
        // intent and checks that the text shows the app name and the version number.
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        String text = ((TextView) aboutScreen.findViewById(R.id.tvAbout)).getText().toString();
        assertTrue(text, text.contains(app.getString(R.string.app_name)) && text.contains("1.4.8"));
    }
}
