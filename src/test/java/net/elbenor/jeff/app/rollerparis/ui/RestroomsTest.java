/*
 * Robolectric tests for the restroom screens, launched on the restroom map once its nine markers
 * are loaded. A speed dial offers type filters with counts and an "open now" filter. The tests
 * cover the marker popup and share text, the list, the single-restroom map, a list restored before
 * any data, and the opening-hour rule at every hour through three predicates. They also check a
 * postal code found by the FixedGeocoder shadow and kept in restroomAdress.txt, zip order after a
 * fix, and a distance label at exactly 500 m. setHour changes the JVM's default time zone, and the
 * zone saved in m_zone is put back after each test.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import net.elbenor.jeff.app.rollerparis.AppRunner;
import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.adapter.RecyclerViewAdapterRestrooms;
import net.elbenor.jeff.app.rollerparis.data.restrooms.RestroomFields;
import net.elbenor.jeff.app.rollerparis.data.restrooms.RestroomsData;
import net.elbenor.jeff.app.rollerparis.maps.ShadowGoogleMap;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class RestroomsTest {
    /**
     * Captured when the test instance is created, before any setHour call, so tearDown can restore
     * it.
     */
    private final TimeZone m_zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
    }

    @After
    public void tearDown() {
        // The default time zone is JVM-wide, so a zone left by setHour would shift the hour seen
        // by later tests.
        TimeZone.setDefault(m_zone);
    }

    @Test
    public void mapTypeFilterPopupListAndOneRestroomMap() {
        MainActivity main = launchRestroomMap();
        ShadowGoogleMap sm = AppRunner.map(AppRunner.current(main).getView());
        // Without a geocoder answer, this restroom's snippet has no postal-code line.
        assertEquals("Face Au 58 Avenue Des Champs Elysees\nHoraire: 24 h / 24", AppRunner.marker(sm, "Sanisette::9").getSnippet());

        // Picking "Urinoir (2)" filters the map down to the two urinals, and the header shows the
        // chosen type.
        dial(main, "Urinoir (2)");
        AppRunner.idleUntil(() -> sm.getMarkers().size() == 2, 5000);
        assertEquals("Urinoir", AppRunner.text(AppRunner.current(main).getView(), R.id.tvType));
        Marker tournelle = AppRunner.marker(sm, "Urinoir::3");
        sm.clickMarker(tournelle);
        AppRunner.idle(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Urinoir", AppRunner.text(popup.getContentView(), R.id.tvTittle));
        assertEquals("Quai De La Tournelle\n75005 Paris\nHoraire: 24 h / 24", AppRunner.text(popup.getContentView(), R.id.tvAdress));
        popup.getContentView().findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Share text lists the type, the address, the hours, then a search link with coordinates
        // rounded to four decimals.
        assertEquals("Des toilettes à Paris\n\nType : Urinoir\n\nQuai De La Tournelle\n75005 Paris\nHoraires :: 24 h / 24\n\n"
                        + "Voir sur Google Maps  : https://www.google.com/maps/search/?api=1&query=48.8505,2.3555",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main).clickMenuItem(R.id.actionbar_list_items);
        AppRunner.idle(200);
        RecyclerView list = AppRunner.find(AppRunner.current(main).getView(), RecyclerView.class);
        // The list keeps the filter chosen on the map.
        assertEquals(Arrays.asList("Urinoir", "Urinoir"), types(list));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llRowRestromm).performClick();
        AppRunner.idle(200);
        assertTrue(AppRunner.current(main) instanceof DisplayOneRestroomOnGoogleMapFragment);
        List<Marker> one = AppRunner.map(AppRunner.current(main).getView()).getMarkers();
        assertEquals(1, one.size());
        assertEquals("Urinoir", one.get(0).getTitle());
        // The single-restroom snippet is checked exactly as shown, including the space after
        // "75005 Paris".
        assertEquals("Quai De La Tournelle\n75005 Paris \nHoraire: 24 h / 24", one.get(0).getSnippet());
    }

    @Test
    public void listRestoredBeforeAnyRestroomIsLoadedSendsToTheMap() throws Exception {
        MainActivity main = launchRestroomMap();
        shadowOf(main).clickMenuItem(R.id.actionbar_list_items);
        AppRunner.idle(200);
        // The process is restarted while the list is open, before any restroom is loaded, and the
        // restored app ends on the restroom map.
        MainActivity restored = AppRunner.restartProcess(main);
        AppRunner.idleUntil(() -> AppRunner.current(restored) instanceof DisplayAllRestroomsOnGoogleMapFragment, 5000);
    }

    @Test
    public void listDialOtherAllAndProbablyOpenAtThreeInTheMorning() {
        MainActivity main = launchRestroomMap();
        shadowOf(main).clickMenuItem(R.id.actionbar_list_items);
        AppRunner.idle(200);
        RecyclerView list = AppRunner.find(AppRunner.current(main).getView(), RecyclerView.class);
        // 3 h is when the data's restrooms are checked while closed.
        setHour(3);

        List<String> dial = dial(main, null);
        // The first three entries are per-type counts in no fixed order, so they are compared
        // sorted. Their counts, 3, 2 and 2, plus "Autres (2)", make the 9 of "Tout type de WC".
        assertEquals(Arrays.asList("Sanisette (3)", "Toilettes (2)", "Urinoir (2)"), sorted(dial.subList(0, 3)));
        assertEquals(Arrays.asList("Autres (2)", "Tout type de WC (9)", "Probablement ouvertes"), dial.subList(3, 6));
        dial(main, "Autres (2)");
        assertEquals(Arrays.asList("Lavatory", "Wc publics permanents"), sorted(types(list)));
        dial(main, "Probablement ouvertes");
        // At 3 h neither "other" restroom is open, so the list is empty and the header joins the
        // type with the open filter.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Autres - Probablement ouvertes", AppRunner.text(AppRunner.current(main).getView(), R.id.tvType));
        // With the open filter on, the counts cover open restrooms only, and the last entry turns
        // into "Toutes les heures" to lift the filter.
        assertEquals(Arrays.asList("Sanisette (2)", "Urinoir (1)", "Tout type de WC (3)", "Toutes les heures"), dial(main, null));
        dial(main, "Tout type de WC (3)");
        assertEquals(Arrays.asList("Sanisette", "Sanisette", "Urinoir"), sorted(types(list)));
        // Lifting the open filter after choosing all types brings back all nine.
        dial(main, "Toutes les heures");
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void mapDialOtherThenProbablyOpenAtNoon() {
        MainActivity main = launchRestroomMap();
        ShadowGoogleMap sm = AppRunner.map(AppRunner.current(main).getView());
        // At noon one of the two "other" restrooms is open and the other is not.
        setHour(12);

        dial(main, "Autres (2)");
        AppRunner.idleUntil(() -> sm.getMarkers().size() == 2, 5000);
        // Titles end with the id after "::", so the two are told apart by it.
        assertEquals(Arrays.asList("Lavatory::4", "Wc publics permanents::7"), sorted(LocationAndMapTypeTest.titles(sm)));
        dial(main, "Probablement ouvertes");
        AppRunner.idleUntil(() -> sm.getMarkers().size() == 1, 5000);
        assertEquals("Lavatory::4", sm.getMarkers().get(0).getTitle());
        assertEquals("Autres - Probablement ouvertes", AppRunner.text(AppRunner.current(main).getView(), R.id.tvType));
    }

    @Test
    public void openRuleAtEachHourInListAdapterAndMap() {
        MainActivity main = launchRestroomMap();
        DisplayAllRestroomsOnGoogleMapFragment map = (DisplayAllRestroomsOnGoogleMapFragment) AppRunner.current(main);
        // The same hour rule is checked through the map fragment, the list fragment and the list
        // adapter.
        checkOpenRule(map::isOpen);
        shadowOf(main).clickMenuItem(R.id.actionbar_list_items);
        AppRunner.idle(200);
        RestroomsListFragment listFragment = (RestroomsListFragment) AppRunner.current(main);
        checkOpenRule(listFragment::isOpen);
        RecyclerView list = AppRunner.find(listFragment.getView(), RecyclerView.class);
        checkOpenRule(((RecyclerViewAdapterRestrooms) list.getAdapter())::isOpen);
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void missingArrondissementFromGeocoderKeptInFile() throws Exception {
        // The shadow geocoder answers 75008 for any position during this first launch.
        FixedGeocoder.s_strPostalCode = "75008";
        MainActivity main = launchRestroomMap();
        ShadowGoogleMap sm = AppRunner.map(AppRunner.current(main).getView());
        assertEquals("Face Au 58 Avenue Des Champs Elysees\n75008 Paris\nHoraire: 24 h / 24", AppRunner.marker(sm, "Sanisette::9").getSnippet());
        // The postal code found is written to restroomAdress.txt, so it can be reused on the next
        // launch.
        assertEquals("48.87092.3055:75008;\n", Tools.readTexteFile(main, "restroomAdress.txt"));

        AppRunner.reset();
        // Now the geocoder returns an empty list, yet the snippet still shows 75008, taken from
        // the file.
        FixedGeocoder.s_strPostalCode = null;
        main = launchRestroomMap();
        assertEquals("Face Au 58 Avenue Des Champs Elysees\n75008 Paris\nHoraire: 24 h / 24",
                AppRunner.marker(AppRunner.map(AppRunner.current(main).getView()), "Sanisette::9").getSnippet());
    }

    @Test
    public void zipSortAfterAFixPutsTheRestroomWithoutArrondissementLast() {
        MainActivity main = launchRestroomMap();
        LocationManager lm = LocationAndMapTypeTest.gps(main, true);
        shadowOf(main).clickMenuItem(R.id.actionbar_list_items);
        AppRunner.idle(200);
        shadowOf(main).clickMenuItem(R.id.actionbar_location);
        // Fix near the restrooms, followed by sort, to check zip order once distances exist.
        shadowOf(lm).simulateLocation(LocationAndMapTypeTest.fix(48.87, 2.3245));
        AppRunner.idle(200);
        shadowOf(main).clickMenuItem(R.id.actionbar_sort);
        AppRunner.idle(100);
        RecyclerView list = AppRunner.find(AppRunner.current(main).getView(), RecyclerView.class);
        assertEquals(Arrays.asList("Sanisette", "Sanisette", "Urinoir", "Toilettes", "Lavatory"), types(list).subList(0, 5));
        // Row 8 is the last of nine, so the restroom without an arrondissement sorts after all
        // those with one.
        assertEquals("Face Au 58 Avenue Des Champs Elysees", AppRunner.text(list.findViewHolderForAdapterPosition(8).itemView, R.id.tvFontaineAdress));
    }

    @Test
    public void fixAtRoundDistanceOnRestroomMapAndOneRestroomMap() {
        MainActivity main = launchRestroomMap();
        ShadowGoogleMap sm = AppRunner.map(AppRunner.current(main).getView());
        LatLng urinoir = AppRunner.marker(sm, "Urinoir::3").getPosition();
        // A fix due south that is 500 m away to the float, found by halving.
        double dNear = 0, dFar = 0.01, dLatitude = 0;
        float[] metres = {0};
        // At most 200 halvings; the loop stops once the float distance is exactly 500.
        for (int i = 0; i < 200 && metres[0] != 500f; i++) {
            dLatitude = urinoir.latitude - (dNear + dFar) / 2;
            Location.distanceBetween(dLatitude, urinoir.longitude, urinoir.latitude, urinoir.longitude, metres);
            // The midpoint replaces whichever bound keeps 500 m between them. For example, a first
            // midpoint of 0.005° is about 556 m, so dFar becomes 0.005.
            if (metres[0] < 500f) dNear = (dNear + dFar) / 2; else dFar = (dNear + dFar) / 2;
        }
        // The loop must have reached exactly 500 m, or the label check below would not test the
        // round case.
        assertEquals(500f, metres[0], 0f);

        LocationManager lm = LocationAndMapTypeTest.gps(main, true);
        sm.clickMyLocationButton();
        shadowOf(lm).simulateLocation(LocationAndMapTypeTest.fix(dLatitude, urinoir.longitude));
        // At exactly 0.5 km the label is "0.5 km", while other distances show two decimals, as in
        // "0.60 km".
        AppRunner.idleUntil(() -> LocationAndMapTypeTest.titles(sm).contains("Urinoir - 0.5 km::3"), 5000);

        shadowOf(main).clickMenuItem(R.id.actionbar_list_items);
        AppRunner.idle(200);
        RecyclerView list = AppRunner.find(AppRunner.current(main).getView(), RecyclerView.class);
        // The row is found by its label, since its position in the list depends on the fix.
        int iRow = types(list).indexOf("Urinoir - 0.5 km");
        list.findViewHolderForAdapterPosition(iRow).itemView.findViewById(R.id.llRowRestromm).performClick();
        AppRunner.idle(200);
        // The single-restroom map keeps the distance in its marker title.
        assertEquals("Urinoir - 0.5 km", AppRunner.map(AppRunner.current(main).getView()).getMarkers().get(0).getTitle());
    }

    static MainActivity launchRestroomMap() {
        MainActivity main = AppRunner.launch();
        AppRunner.navigate(main, R.id.navigation_restromms_google_map);
        // Waits for all nine restroom markers before the tests look any up.
        AppRunner.idleUntil(() -> AppRunner.map(AppRunner.current(main).getView()).getMarkers().size() == 9, 5000);
        return main;
    }

    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Set by the test before launch. null makes the shadow return an empty list.
         */
        static String s_strPostalCode;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> answer = new ArrayList<>();
            // A single FRANCE address holding only the postal code; maxResults is not consulted.
            if (s_strPostalCode != null) {
                Address address = new Address(Locale.FRANCE);
                address.setPostalCode(s_strPostalCode);
                answer.add(address);
            }
            return answer;
        }
    }

    private void checkOpenRule(Predicate<RestroomsData> isOpen) {
        // Seven opening-hour strings, null included, checked at every hour of the day against the
        // open array.
        String[] hours = {"24 h / 24", "10 h - 22 h", "6 h - 22 h", "6 h - 1 h", "Voir fiche équipement", null, "8 h - 20 h"};
        for (int h = 0; h < 24; h++) {
            setHour(h);
            // Expected open state for each string at hour h, in the same order. "6 h - 1 h"
            // crosses midnight, so at h = 0 it is open because h < 1, and from 1 to 5 it is
            // closed. The last three entries are closed at every hour.
            boolean[] open = {true, h >= 10 && h < 22, h >= 6 && h < 22, h < 1 || h >= 6, false, false, false};
            for (int i = 0; i < hours.length; i++) {
                RestroomsData restroom = new RestroomsData();
                restroom.fields = new RestroomFields();
                restroom.fields.m_strHoraire = hours[i];
                // Each check builds a fresh RestroomsData whose only set field is m_strHoraire, so
                // only the hours drive the result. The message names the string and the hour.
                assertEquals(hours[i] + " at " + h, open[i], isOpen.test(restroom));
            }
        }
    }

    /** The app reads the hour from new Date() in the default time zone: a whole-hour zone gives the wanted hour. */
    private static void setHour(int hour) {
        // The current UTC hour is read with a fixed-zone formatter, independent of the default
        // zone.
        SimpleDateFormat utc = new SimpleDateFormat("HH", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // floorMod keeps the difference between the wanted and UTC hours in 0 to 23. For example,
        // wanting 3 at 20 h UTC gives floorMod(-17, 24) = 7.
        int offset = Math.floorMod(hour - Integer.parseInt(utc.format(new Date())), 24);
        // Offsets above 12 become negative, so a zone stays within -11 to +12 hours. Wanting 3 at
        // 10 h UTC gives 17, then -7.
        if (offset > 12) {
            offset -= 24;
        }
        // %+03d writes a signed two-digit hour, as "GMT+07:00" or "GMT-07:00", a whole-hour zone
        // that TimeZone can parse.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset)));
        // Reads the hour back in the new default zone. This catches a UTC hour that changed
        // between the two reads.
        assertEquals(hour, Integer.parseInt(new SimpleDateFormat("HH").format(new Date())));
    }

    /** Opens the speed dial, reads its items, then picks the one given or closes it. */
    private static List<String> dial(MainActivity main, String pick) {
        ((ViewGroup) AppRunner.current(main).getView().findViewById(R.id.fab_speed_dial)).getChildAt(0).performClick();
        // The first child of fab_speed_dial opens the dial, and its entries are read from the
        // latest AlertDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            items.add(item.toString());
        }
        // With no pick the dial is closed unchanged, so the call only reads the entries.
        if (pick == null) {
            dialog.dismiss();
        } else {
            assertTrue(pick, items.contains(pick));
            // The pick must be among the entries, and it is clicked by its index. The list
            // returned holds the entries as they were before the click.
            shadowOf(dialog).clickOnItem(items.indexOf(pick));
        }
        AppRunner.idle(100);
        return items;
    }

    private static List<String> sorted(List<String> items) {
        List<String> copy = new ArrayList<>(items);
        // A null comparator sorts by natural String order. The copy leaves the caller's list,
        // often a subList view, untouched.
        copy.sort(null);
        return copy;
    }

    /**
     * Lays the list out first, then reads each row's tvRestroomType, which includes any distance
     * label such as " - 0.5 km".
     */
    static List<String> types(RecyclerView list) {
        FountainsTest.layOut(list);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(AppRunner.text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tvRestroomType));
        }
        return types;
    }
}
