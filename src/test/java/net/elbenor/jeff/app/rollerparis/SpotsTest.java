/*
 * Exercises the spot screens: the map of all spots, the spot list and the spot detail. Tests
 * filter by type through a FabSpeedDial dialog whose items carry counts, for example "Skatepark
 * (3)". They then check which markers or rows remain and open a detail from a marker popup or a
 * list row. They also check the share text, directions and web intents, distance sorting from a
 * simulated GPS fix, the zip-code sort and back navigation. The helpers open the map and wait for
 * all six markers, pick a type by its label, read the rows and the latest popup, and collect
 * marker titles. Shared AppRunner scenarios cover the permission, rotation and restart cases with
 * six rows.
 */
package net.elbenor.jeff.app.rollerparis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import net.elbenor.jeff.app.rollerparis.maps.ShadowGoogleMap;
import net.elbenor.jeff.app.rollerparis.ui.DisplayAllSpotsOnGoogleMapFragment;
import net.elbenor.jeff.app.rollerparis.ui.SpotDetailFragment;
import net.elbenor.jeff.app.rollerparis.ui.SpotListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The taller h1200dp screen lets all six list rows exist as RecyclerView children, which the row
 * reads and the childCount checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SpotsTest {
    /**
     * Expected share text for the Bercy skatepark, used for both the popup share and the detail
     * menu share, so the two must produce identical text, including the double space before the
     * colon.
     */
    private static final String BERCY_SHARE = "Un spot skatepark à Paris : Skatepark de Bercy\nRoller, skateboard, BMX\n\n"
            + "Parc de Bercy, quai de Bercy\n75012 Paris\n\nVoir sur Google Maps  : https://www.google.com/maps/search/?api=1&query=48.8352,2.3852";

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
    }

    @Test
    public void mapTypeFilterThenPopupOpensDetailWithShareDirectionsWeb() {
        MainActivity main = AppRunner.launch();
        // Entry 0 of the more sheet leads to the map of all spots.
        AppRunner.openFromMoreSheet(main, 0);
        ShadowGoogleMap map = openMap(main);
        assertEquals(6, map.getMarkers().size());

        List<CharSequence> types = pickType(main, "Skatepark (3)");
        // The three type labels are compared as a set because their order is not fixed; their
        // counts, 2 + 3 + 1, add up to the six of the "Tous types" entry that comes fourth.
        assertEquals(new HashSet<>(Arrays.asList("Spot urbain (2)", "Skatepark (3)", "Salle couverte (1)")), new HashSet<>(types.subList(0, 3)));
        assertEquals("Tous types (6)", types.get(3));
        // Marker titles take the form type, two colons, number; the tests use them only as
        // identifiers.
        assertEquals(new HashSet<>(Arrays.asList("Skatepark::0", "Skatepark::2", "Skatepark::4")), titles(map));
        assertEquals("Skatepark", AppRunner.text(AppRunner.current(main).getView(), R.id.tvType));

        // clickMarker returns true when the click is handled, which here shows the info popup.
        assertTrue(map.clickMarker(AppRunner.marker(map, "Skatepark::2")));
        AppRunner.idle(100);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertEquals("Skatepark", AppRunner.text(popup.getContentView(), R.id.tvTittle));
        // The popup's address field holds the spot name and its sub-type on two lines.
        assertEquals("Skatepark de Bercy\nRoller, skateboard, BMX", AppRunner.text(popup.getContentView(), R.id.tvAdress));
        popup.getContentView().findViewById(R.id.ivShare).performClick();
        // Share from the popup is wrapped in a chooser, so the text is read from the nested
        // EXTRA_INTENT.
        assertEquals(BERCY_SHARE, shadowOf(main).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Clicking anywhere on the popup content opens the spot detail.
        popup.getContentView().performClick();
        AppRunner.idle(300);
        assertTrue(AppRunner.current(main) instanceof SpotDetailFragment);
        View detail = AppRunner.current(main).getView();
        assertEquals("Skatepark de Bercy", AppRunner.text(detail, R.id.tvSpotName));
        assertEquals("Skatepark - Roller, skateboard, BMX", AppRunner.text(detail, R.id.tvSpotType));
        assertEquals("Parc de Bercy, quai de Bercy, 75012 Paris", AppRunner.text(detail, R.id.tvSpotAdress));
        assertEquals("Éclairage : Non", AppRunner.text(detail, R.id.tvSpotLight));
        // With no comment, both the comment text and its divider are GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.tvSpotComment).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ivDividerComment).getVisibility());
        List<Marker> markers = AppRunner.map(detail).getMarkers();
        assertEquals("Skatepark de Bercy", markers.get(0).getTitle());

        shadowOf(main).clickMenuItem(R.id.actionbar_share);
        assertEquals(BERCY_SHARE, shadowOf(main).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(main).clickMenuItem(R.id.actionbar_navigation);
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=48.8352,2.3852&travelmode=bicycling",
                shadowOf(main).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.imgWebLogo).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.paris.fr/equipements/skatepark-de-bercy", web.getDataString());

        // Back from a detail opened through the popup returns to the map fragment, not the list.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRunner.idle(100);
        assertTrue(AppRunner.current(main) instanceof DisplayAllSpotsOnGoogleMapFragment);
    }

    @Test
    public void popupClosesOnSecondClickAndAllTypesShowsAll() {
        MainActivity main = AppRunner.launch();
        AppRunner.navigate(main, R.id.navigation_spot_google_map);
        ShadowGoogleMap map = openMap(main);
        pickType(main, "Spot urbain (2)");
        assertEquals(new HashSet<>(Arrays.asList("Spot urbain::1", "Spot urbain::5")), titles(map));

        Marker trocadero = AppRunner.marker(map, "Spot urbain::1");
        map.clickMarker(trocadero);
        AppRunner.idle(100);
        assertTrue(popup().isShowing());
        // A second click on the same marker closes the popup that the first click opened.
        map.clickMarker(trocadero);
        AppRunner.idle(100);
        assertFalse(popup().isShowing());

        // Choosing "Tous types (6)" restores all six markers and the type label.
        pickType(main, "Tous types (6)");
        assertEquals(6, map.getMarkers().size());
        assertEquals("Tous types", AppRunner.text(AppRunner.current(main).getView(), R.id.tvType));
    }

    @Test
    public void listTypeFilterAndRowDetailShareDirections() {
        // openList waits for six rows; the order below is the initial, unsorted order.
        MainActivity main = AppRunner.openList(R.id.navigation_spot_list, 6);
        assertEquals(Arrays.asList("Skatepark - Skatepark de Bercy", "Spot urbain - Parvis de la Bibliothèque François-Mitterrand",
                "Skatepark - Skatepark Jules Noël", "Spot urbain - Parvis du Trocadéro", "Salle couverte - Espace de glisse parisien 18",
                "Skatepark - Skatepark Rosa Parks"), rows(main));

        pickType(main, "Spot urbain (2)");
        assertEquals(Arrays.asList("Spot urbain - Parvis de la Bibliothèque François-Mitterrand", "Spot urbain - Parvis du Trocadéro"), rows(main));
        assertEquals("Spot urbain", AppRunner.text(AppRunner.current(main).getView(), R.id.tvType));

        // After filtering, child 1 is the Trocadéro spot, so directions use its coordinates.
        AppRunner.list(main).getChildAt(1).findViewById(R.id.ivToNavigation).performClick();
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=48.862,2.2885&travelmode=bicycling",
                shadowOf(main).getNextStartedActivity().getDataString());
        AppRunner.list(main).getChildAt(1).findViewById(R.id.ivShare).performClick();
        // Only the start of the text is checked, which shows the type is lower-cased inside the
        // sentence.
        assertTrue(shadowOf(main).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT).startsWith("Un spot spot urbain à Paris : Parvis du Trocadéro\n"));

        AppRunner.list(main).getChildAt(1).performClick();
        AppRunner.idle(300);
        View detail = AppRunner.current(main).getView();
        assertEquals("Parvis du Trocadéro", AppRunner.text(detail, R.id.tvSpotName));
        // This spot has no website, so the web logo is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.imgWebLogo).getVisibility());
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRunner.idle(100);
        assertTrue(AppRunner.current(main) instanceof SpotListFragment);
        // The type filter survives going to the detail and back, so only the two urban spots
        // remain.
        assertEquals(2, AppRunner.list(main).getChildCount());
    }

    @Test
    public void locationSortsByDistanceAndSortByZipCode() {
        MainActivity main = AppRunner.openList(R.id.navigation_spot_list, 6);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the location action is pressed, and simulateLocation then delivers
        // the fix to the request it made.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).clickMenuItem(R.id.actionbar_location);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.899);
        here.setLongitude(2.3745);
        // The fix lies close to the Rosa Parks skatepark, so rows get a " - distance km" suffix
        // and sort nearest first, from 0.11 km up to about 9 km for Jules Noël.
        shadowOf(lm).simulateLocation(here);
        AppRunner.idle(200);
        List<String> rows = rows(main);
        assertEquals("Skatepark - Skatepark Rosa Parks - 0.11 km", rows.get(0));
        assertTrue(rows.get(1).startsWith("Salle couverte - Espace de glisse parisien 18 - 1.1"));
        assertTrue(rows.get(5).startsWith("Skatepark - Skatepark Jules Noël - 9."));

        // Sort by zip code puts Bercy, in 75012, first and Rosa Parks last, and the rows no longer
        // carry the distance suffix.
        shadowOf(main).clickMenuItem(R.id.actionbar_sort);
        AppRunner.idle(100);
        assertEquals("Skatepark - Skatepark de Bercy", rows(main).get(0));
        assertEquals("Skatepark - Skatepark Rosa Parks", rows(main).get(5));
    }

    @Test
    public void detailHidesEmptyLightAndMapTypeChangeClearsListSelection() {
        MainActivity main = AppRunner.openList(R.id.navigation_spot_list, 6);
        // Row 4 in the initial order is the covered hall, which has no lighting value and a
        // comment.
        AppRunner.list(main).getChildAt(4).performClick();
        AppRunner.idle(300);
        View detail = AppRunner.current(main).getView();
        assertEquals(View.GONE, detail.findViewById(R.id.tvSpotLight).getVisibility());
        assertEquals("Skatepark couvert, casque obligatoire.", AppRunner.text(detail, R.id.tvSpotComment));

        // Switching the map filter to one type and back to all, then returning to the list, must
        // leave every row with a plain white background.
        AppRunner.navigate(main, R.id.navigation_spot_google_map);
        openMap(main);
        pickType(main, "Skatepark (3)");
        pickType(main, "Tous types (6)");
        AppRunner.navigate(main, R.id.navigation_spot_list);
        RecyclerView list = AppRunner.list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row background must be a ColorDrawable, otherwise this cast throws.
            assertEquals(Color.WHITE, ((ColorDrawable) list.getChildAt(i).getBackground()).getColor());
        }
    }

    @Test
    public void revokedLocationPermissionLeavesMyLocationOff() {
        // Row 3 in the initial order is the Trocadéro spot.
        View detail = AppRunner.detailWithLocationRevoked(R.id.navigation_spot_list, 6, 3);
        assertEquals("Parvis du Trocadéro", AppRunner.text(detail, R.id.tvSpotName));
        assertFalse(AppRunner.myLocation(detail));
    }

    @Test
    public void pauseAndRotationWhileDownloadingLoadTheNewListOnce() {
        AppRunner.pauseAndRotateWhileDownloading(R.id.navigation_spot_list, 6);
    }

    @Test
    public void detailRestoredAfterProcessRestartGoesToTheList() throws Exception {
        AppRunner.detailRestoredAfterProcessRestart(R.id.navigation_spot_list, 6, SpotListFragment.class);
    }

    /**
     * Waits up to 5000 ms for six markers, so this helper only suits a map that shows all types.
     */
    private static ShadowGoogleMap openMap(MainActivity main) {
        ShadowGoogleMap map = AppRunner.map(AppRunner.current(main).getView());
        AppRunner.idleUntil(() -> map.getMarkers().size() == 6, 5000);
        return map;
    }

    /**
     * The first child of the FabSpeedDial opens the type dialog; the item is clicked by its label,
     * and a missing label gives index -1. It then idles 500 ms so the filter is applied, and
     * returns all the labels.
     */
    private static List<CharSequence> pickType(MainActivity main, String type) {
        ((ViewGroup) AppRunner.find(AppRunner.current(main).getView(), FabSpeedDial.class)).getChildAt(0).performClick();
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(dial).getItems());
        shadowOf(dial).clickOnItem(items.indexOf(type));
        AppRunner.idle(500);
        return items;
    }

    /**
     * Each row's tvSpotName holds "type - name", plus " - distance km" once a location is known.
     */
    private static List<String> rows(MainActivity main) {
        return AppRunner.column(AppRunner.list(main), R.id.tvSpotName);
    }

    /**
     * Returns the latest popup even after it is dismissed, which lets the test check that
     * isShowing is false.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Uses a set so the comparison ignores marker order.
     */
    private static HashSet<String> titles(ShadowGoogleMap map) {
        HashSet<String> titles = new HashSet<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }
}
