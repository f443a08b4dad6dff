/*
 * Robolectric tests of the bicycle-way map. The app's Geocoder is replaced by GeocoderStandIn,
 * whose static answer decides which arrondissement a camera idle reports. Each file among the four
 * way types has one polyline, and ways() names each polyline by matching its first point against
 * the first coordinate of every raw KML file. The results are compared with expected(), the set
 * built from the first N types for the given arrondissements. The tests cover the welcome dialog,
 * the type popup, camera-driven reloads, what a second visit keeps, the type settings, and
 * addresses that are not in Paris.
 */
package net.elbenor.jeff.app.rollerparis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.widget.PopupMenu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.hotmail.or_dvir.easysettings.pojos.EasySettings;

import net.elbenor.jeff.app.rollerparis.data.bicycleWayData.BicycleWayDataManager;
import net.elbenor.jeff.app.rollerparis.maps.ShadowGoogleMap;
import net.elbenor.jeff.app.rollerparis.maps.ShadowMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BicycleWaysTest.GeocoderStandIn.class)
public class BicycleWaysTest {
    /**
     * Raw-file prefixes, each followed by an arrondissement number from 1 to 20; expected() takes
     * the first N of them in this order.
     */
    private static final String[] TYPES = {"piste_cyclable_", "bande_cyclable_", "couloir_bus_", "autre_piste_cyclable_"};

    /** Robolectric's ShadowGeocoder keeps its answer per instance, and the app makes its own Geocoder. */
    @Implements(Geocoder.class)
    public static class GeocoderStandIn {
        /**
         * Static, so the geocoder the app creates on its own also sees it; reset to an empty list
         * before each test.
         */
        static List<Address> s_answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return s_answer;
        }
    }

    private final Context m_context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
        GeocoderStandIn.s_answer = Collections.emptyList();
    }

    @Test
    public void waysOfChosenTypesAroundArrondissementFollowPopupAndCamera() throws Exception {
        // The arrondissement setting is written before launch so the map starts from it.
        EasySettings.retrieveSettingsSharedPrefs(m_context).edit().putInt(m_context.getString(R.string.BicycleArroKey), 3).commit();
        MainActivity main = AppRunner.launch();
        AppRunner.navigate(main, R.id.navigation_bicycle_way);
        AppRunner.idle(200);

        List<AlertDialog> welcome = welcomeDialogs();
        // The welcome dialog is shown once and closes when its positive button is clicked.
        assertEquals(1, welcome.size());
        assertEquals(m_context.getString(R.string.messageWelcomeBicycleWay), shadowOf(welcome.get(0)).getMessage().toString());
        welcome.get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(50);
        assertFalse(welcome.get(0).isShowing());

        ShadowGoogleMap sm = AppRunner.map(main.getWindow().getDecorView());
        assertEquals(expected(3, 1, 2, 9), ways(sm));
        assertEquals(9, sm.getPolylines().size());

        PopupMenu popup = popup(main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            titles.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        // The popup order differs from TYPES order, so items are picked by id rather than by
        // position.
        assertEquals(List.of("Pistes cyclables", "Couloirs de bus", "Bandes cyclables", "Autres voies", "Toutes les voies"), titles);
        // Picking a type not shown adds its files; picking a shown type, as the next pick does,
        // removes them.
        pick(popup, R.id.typeOtherBicycleWay);
        assertEquals(expected(4, 1, 2, 9), ways(sm));
        pick(popup(main), R.id.typeBicycleWayBusLine);
        Set<String> withoutBus = expected(4, 1, 2, 9);
        withoutBus.removeIf(s -> s.startsWith("couloir_bus_"));
        assertEquals(withoutBus, ways(sm));
        pick(popup(main), R.id.typeBicycleWayAll);
        assertEquals(expected(4, 1, 2, 9), ways(sm));
        // All four types across three arrondissements give 4 × 3 = 12 polylines.
        assertEquals(12, sm.getPolylines().size());

        GeocoderStandIn.s_answer = Collections.singletonList(paris("75011"));
        sm.fireCameraIdle();
        // The new arrondissement replaces the old set, so the count stays at 12 instead of
        // growing.
        assertEquals(expected(4, 11, 10, 12), ways(sm));
        assertEquals(12, sm.getPolylines().size());
    }

    @Test
    public void secondVisitKeepsChoicesAndCameraWithoutWelcome() throws Exception {
        MainActivity main = AppRunner.launch();
        AppRunner.navigate(main, R.id.navigation_bicycle_way);
        welcomeDialogs().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(popup(main), R.id.typeOtherBicycleWay);
        GeocoderStandIn.s_answer = Collections.singletonList(paris("75011"));
        // Moving the camera sends a camera idle, and the geocoder answer then reloads the ways.
        googleMap(main).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8590, 2.3800), 15));
        AppRunner.idle(100);
        assertEquals(expected(4, 11), ways(AppRunner.map(main.getWindow().getDecorView())));

        AppRunner.navigate(main, R.id.navigation_course_list);
        AppRunner.idle(300);
        AppRunner.navigate(main, R.id.navigation_bicycle_way);
        AppRunner.idle(200);

        // The count stays 1 because shown dialogs pile up over the test: no second welcome
        // appeared on return.
        assertEquals(1, welcomeDialogs().size());
        // Position, zoom, tilt and bearing all come back as the user left them.
        assertEquals(new CameraPosition(new LatLng(48.8590, 2.3800), 15, 0, 0), googleMap(main).getCameraPosition());
        assertEquals(expected(4, 11), ways(AppRunner.map(main.getWindow().getDecorView())));
    }

    @Test
    public void singleTypeFromSettingsDrawnWhereGeocoderSaysAndOnlyInParis() throws Exception {
        // The type setting here selects bus lanes alone, so only couloir_bus files may appear.
        EasySettings.retrieveSettingsSharedPrefs(m_context).edit()
                .putString(m_context.getString(R.string.BicycleWayTypeKey), "Couloirs de bus,-,-,-,-Voies vertes").commit();
        // Set before launch, so the first load already centers on the arrondissement the geocoder
        // reports, at zoom 14.
        GeocoderStandIn.s_answer = Collections.singletonList(paris("75004"));
        MainActivity main = AppRunner.launch();
        AppRunner.navigate(main, R.id.navigation_bicycle_way);
        AppRunner.idle(200);

        ShadowGoogleMap sm = AppRunner.map(main.getWindow().getDecorView());
        assertEquals(Set.of("couloir_bus_4"), ways(sm));
        assertEquals(14f, googleMap(main).getCameraPosition().zoom, 0f);

        Address vincennes = new Address(Locale.FRANCE);
        vincennes.setLocality("Vincennes");
        vincennes.setPostalCode("94300");
        // A place outside Paris and two Paris postal codes each leave the shown ways as they were.
        for (Address elsewhere : List.of(vincennes, paris("75116"), paris("75000"))) {
            GeocoderStandIn.s_answer = Collections.singletonList(elsewhere);
            sm.fireCameraIdle();
            assertEquals(Set.of("couloir_bus_4"), ways(sm));
        }
        GeocoderStandIn.s_answer = Collections.singletonList(paris("75020"));
        sm.fireCameraIdle();
        assertEquals(Set.of("couloir_bus_20"), ways(sm));
    }

    @Test
    public void allIdShowsEveryKindAroundTheArrondissement() throws Exception {
        MainActivity main = AppRunner.launch();
        AppRunner.navigate(main, R.id.navigation_bicycle_way);
        AppRunner.idle(200);
        // Asking the manager directly for all types of arrondissement 11 gives the four types for
        // 11 alone.
        new BicycleWayDataManager(main, googleMap(main), R.id.typeBicycleWayReal, 1).updateDisplay(R.id.typeBicycleWayAll, 11);
        assertEquals(expected(4, 11), ways(AppRunner.map(main.getWindow().getDecorView())));
    }

    @Test
    public void parisAddressWithoutNumericPostalCodeKeepsTheWays() throws Exception {
        MainActivity main = AppRunner.launch();
        AppRunner.navigate(main, R.id.navigation_bicycle_way);
        AppRunner.idle(200);
        ShadowGoogleMap sm = AppRunner.map(main.getWindow().getDecorView());
        // A missing or empty postal code keeps the ways drawn before the camera idle.
        for (String strPostalCode : new String[]{null, ""}) {
            GeocoderStandIn.s_answer = Collections.singletonList(paris(strPostalCode));
            sm.fireCameraIdle();
            assertEquals(expected(3, 1), ways(sm));
        }
    }

    @Test
    public void noTypeTickedInSettingsShowsEveryType() throws Exception {
        // An empty type setting is treated as every type, so all four appear.
        EasySettings.retrieveSettingsSharedPrefs(m_context).edit().putString(m_context.getString(R.string.BicycleWayTypeKey), "").commit();
        MainActivity main = AppRunner.launch();
        AppRunner.navigate(main, R.id.navigation_bicycle_way);
        AppRunner.idle(200);
        assertEquals(expected(4, 1), ways(AppRunner.map(main.getWindow().getDecorView())));
    }

    private static Address paris(String strPostalCode) {
        Address address = new Address(Locale.FRANCE);
        address.setLocality("Paris");
        address.setPostalCode(strPostalCode);
        return address;
    }

    private static List<AlertDialog> welcomeDialogs() {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs are matched by their title, since several kinds of dialog can be shown.
            if (d instanceof AlertDialog && "Bienvenue".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }

    private static PopupMenu popup(MainActivity main) {
        // Each call opens a new popup through the toolbar item and returns that latest one.
        shadowOf(main).clickMenuItem(R.id.actionbar_type_cycleway);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void pick(PopupMenu popup, int itemId) {
        // The item listener is called directly, then the looper idles so the map is redrawn before
        // the next check.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        AppRunner.idle(50);
    }

    private static GoogleMap googleMap(MainActivity main) {
        MapView mapView = AppRunner.find(main.getWindow().getDecorView(), MapView.class);
        return ((ShadowMapView) Shadow.extract(mapView)).getMap();
    }

    /** The first `types` of the four way files for each arrondissement. */
    private static Set<String> expected(int types, int... arrondissements) {
        // A TreeSet keeps names sorted and unique; for example, expected(2, 5) gives
        // {bande_cyclable_5, piste_cyclable_5}.
        Set<String> names = new TreeSet<>();
        for (int t = 0; t < types; t++) {
            for (int n : arrondissements) {
                names.add(TYPES[t] + n);
            }
        }
        return names;
    }

    /** The raw file each polyline on the map comes from, found by its first point. */
    private Set<String> ways(ShadowGoogleMap sm) throws Exception {
        Map<LatLng, String> byFirstPoint = new HashMap<>();
        for (String type : TYPES) {
            // Every prefix must have a raw file for each of 1 to 20, since a missing one makes
            // openRawResource throw.
            for (int n = 1; n <= 20; n++) {
                try (InputStream is = m_context.getResources().openRawResource(
                        m_context.getResources().getIdentifier(type + n, "raw", m_context.getPackageName()))) {
                    String kml = new String(is.readAllBytes());
                    // Takes the first coordinate after the 13-character "<coordinates>" tag, cut
                    // at a space or '<'. KML lists longitude first, so the two values are swapped
                    // into LatLng.
                    String[] lonLat = kml.substring(kml.indexOf("<coordinates>") + 13).split("[ <]")[0].split(",");
                    byFirstPoint.put(new LatLng(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])), type + n);
                }
            }
        }
        Set<String> names = new TreeSet<>();
        for (Polyline p : sm.getPolylines()) {
            // A polyline whose first point matches no file is recorded as "unknown" with that
            // point, so a failed assertion shows where it came from.
            names.add(byFirstPoint.getOrDefault(p.getPoints().get(0), "unknown " + p.getPoints().get(0)));
        }
        return names;
    }
}
