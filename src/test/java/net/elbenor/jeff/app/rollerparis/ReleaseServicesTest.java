/*
 * Checks the crash-reporting and analytics wiring. ACRA must be initialised with the application
 * as its context, installed as the default uncaught-exception handler, and set up with a key-value
 * report format and an HTTP POST sender. The shadowed FirebaseAnalytics records each logEvent call
 * into a static list as "event:name" and then forwards it to the real method. setUp clears that
 * list along with AppRunner's reset, so each test sees only its own events. ACRA's internals are
 * read through reflection on private fields.
 */
package net.elbenor.jeff.app.rollerparis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.elbenor.jeff.app.rollerparis.settings.SettingsActivity;

import org.acra.ACRA;
import org.acra.config.ConfigUtils;
import org.acra.config.CoreConfiguration;
import org.acra.config.HttpSenderConfiguration;
import org.acra.data.StringFormat;
import org.acra.reporter.ErrorReporterImpl;
import org.acra.sender.HttpSender;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReleaseServicesTest.RecordingFirebaseAnalytics.class)
public class ReleaseServicesTest {

    /** Firebase drops every event here (no google_app_id, no measurement service): the calls are recorded, then passed on. */
    @Implements(FirebaseAnalytics.class)
    public static class RecordingFirebaseAnalytics {
        /**
         * The list is static and shared by every shadow instance and test, which is why setUp
         * clears it.
         */
        static final List<String> EVENTS = new ArrayList<>();
        /**
         * Robolectric injects the FirebaseAnalytics instance being shadowed, which is needed to
         * forward the call.
         */
        @RealObject private FirebaseAnalytics real;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Records the event name and the bundle's "name" string, which gives "event:null" when
            // that key is absent; params must not be null.
            EVENTS.add(name + ":" + params.getString("name"));
            // The @Direct reflector calls the real logEvent body rather than the shadow, so the
            // call does not loop back into this method.
            reflector(Real.class, real).logEvent(name, params);
        }

        @ForType(FirebaseAnalytics.class)
        interface Real {
            @Direct
            void logEvent(String name, Bundle params);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
        RecordingFirebaseAnalytics.EVENTS.clear();
    }

    /**
     * getDeclaredField only searches the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void acraIsInitialisedFromTheAnnotations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application info must not carry FLAG_DEBUGGABLE, so these checks run against
        // release-like flags.
        assertEquals(0, app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        assertTrue(ACRA.isInitialised());
        ErrorReporterImpl reporter = (ErrorReporterImpl) ACRA.getErrorReporter();
        assertSame(app, field(reporter, "context"));
        assertSame(reporter, Thread.getDefaultUncaughtExceptionHandler());

        // The configuration sits two private fields deep, in the reporter's reportExecutor.
        CoreConfiguration config = (CoreConfiguration) field(field(reporter, "reportExecutor"), "config");
        assertEquals(StringFormat.KEY_VALUE_LIST, config.reportFormat());
        assertEquals(BuildConfig.class, config.buildConfigClass());
        HttpSenderConfiguration http = ConfigUtils.getPluginConfiguration(config, HttpSenderConfiguration.class);
        assertEquals(HttpSender.Method.POST, http.httpMethod());
        assertEquals("https://crashreports.example/reportCrash/RollerParis/report.php", http.uri());
    }

    @Test
    public void screensAndSettingsLogAnalyticsEvents() {
        MainActivity main = AppRunner.launch();
        AppRunner.idle(100);
        // The recorded list is the failure message, so a failing run shows every event that was
        // logged.
        assertTrue(RecordingFirebaseAnalytics.EVENTS.toString(),
                RecordingFirebaseAnalytics.EVENTS.contains("Display_fragment:Fountains on Google map"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Settings entries are found inside settingsContainer by the tag that equals their key
        // string.
        settings.findViewById(R.id.settingsContainer).findViewWithTag(settings.getString(R.string.aboutKey)).performClick();
        assertTrue(RecordingFirebaseAnalytics.EVENTS.contains("Click_botton:Setting - About"));
    }
}
