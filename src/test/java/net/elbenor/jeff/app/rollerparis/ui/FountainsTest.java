/*
 * Robolectric tests for the fountain screens, working through the ShadowGoogleMap and
 * ShadowMapView shadows reached via AppRunner. Each test launches the app on the fountain map and
 * waits for its six markers. Marker titles take the form "Fontaine::1", so a fountain is looked up
 * by its title. The tests cover the marker popup with its share and directions intents, the
 * zip-ordered list, and the single-fountain map opened from a row. They also check that a marker
 * click toggles the popup and centres the camera, that clustering hides the popup, and that the
 * camera survives a trip to the list and back. The static helpers are reused by
 * LocationAndMapTypeTest and RestroomsTest.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.elbenor.jeff.app.rollerparis.AppRunner;
import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.maps.ShadowGoogleMap;
import net.elbenor.jeff.app.rollerparis.maps.ShadowMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FountainsTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
    }

    @Test
    public void mapPopupListAndOneFountainMap() {
        MainActivity main = launchFountainMap();
        // The app starts on the fountain map, so its map is found from the activity's decor view
        // rather than from a fragment.
        ShadowGoogleMap sm = AppRunner.map(main.getWindow().getDecorView());
        Marker rivoli = AppRunner.marker(sm, "Fontaine::1");
        assertEquals("99 Rue De Rivoli \n75001 Paris", rivoli.getSnippet());

        // Clicking a marker centres on it and opens the popup. Idling lets the popup appear before
        // it is read.
        sm.clickMarker(rivoli);
        AppRunner.idle(100);
        // The popup is a PopupWindow tracked by the application's shadow, not a dialog, so it is
        // read as the latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Fontaine", AppRunner.text(popup.getContentView(), R.id.tvTittle));
        assertEquals(rivoli.getSnippet(), AppRunner.text(popup.getContentView(), R.id.tvAdress));
        // Share sends a chooser whose wrapped intent carries the text. The text is the heading,
        // the snippet, then a search link built from the marker position rounded to four decimals.
        popup.getContentView().findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Une fontaine à Paris\n\n99 Rue De Rivoli \n75001 Paris\n\nVoir sur Google Maps  : https://www.google.com/maps/search/?api=1&query=48.8607,2.3406",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The directions link uses the same rounded coordinates and asks for the bicycling mode.
        popup.getContentView().findViewById(R.id.ivToNavigation).performClick();
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=48.8607,2.3406&travelmode=bicycling",
                shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main).clickMenuItem(R.id.actionbar_list_items);
        AppRunner.idle(200);
        RecyclerView list = AppRunner.find(AppRunner.current(main).getView(), RecyclerView.class);
        // Rows read as "zip|address" and come in ascending zip order, from 75001 to 75020. Each
        // address keeps its trailing space.
        assertEquals(Arrays.asList("75001 Paris|99 Rue De Rivoli ", "75004 Paris|Quai De L'hotel De Ville ",
                "75007 Paris|17 Avenue De La Bourdonnais ", "75012 Paris|142 Avenue Daumesnil ",
                "75015 Paris|354 Rue De Vaugirard ", "75020 Paris|71 Boulevard De Menilmontant "), rows(list));

        // Position 2 is the 75007 fountain, and a click on its row opens the single-fountain map.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.llRowFountain).performClick();
        AppRunner.idle(200);
        assertTrue(AppRunner.current(main) instanceof DisplayOneFountainOnGoogleMapFragment);
        List<Marker> one = AppRunner.map(AppRunner.current(main).getView()).getMarkers();
        assertEquals(1, one.size());
        assertEquals("17 Avenue De La Bourdonnais \n75007 Paris", one.get(0).getSnippet());
        // Only latitude is pinned, to 1e-4.
        assertEquals(48.86, one.get(0).getPosition().latitude, 1e-4);
        // The single-fountain map opens with its popup already shown, with no marker click.
        assertEquals("Fontaine", AppRunner.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tvTittle));
    }

    @Test
    public void markerClickTogglesMovesAndHidesWhenClustered() {
        MainActivity main = launchFountainMap();
        ShadowGoogleMap sm = AppRunner.map(main.getWindow().getDecorView());
        GoogleMap map = googleMap(main);

        Marker rivoli = AppRunner.marker(sm, "Fontaine::1");
        // clickMarker returns true when the app's listener handled the click, and the camera is
        // then moved to the marker.
        assertTrue(sm.clickMarker(rivoli));
        AppRunner.idle(100);
        assertEquals(rivoli.getPosition(), map.getCameraPosition().target);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // A second click on the same marker closes the popup instead of reopening it.
        sm.clickMarker(rivoli);
        assertFalse(popup.isShowing());

        // Clicking another fountain opens the popup for that fountain, here the 75015 one.
        sm.clickMarker(AppRunner.marker(sm, "Fontaine::5"));
        AppRunner.idle(100);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("354 Rue De Vaugirard \n75015 Paris", AppRunner.text(popup.getContentView(), R.id.tvAdress));
        // A marker whose title has no "::" id part is not handled, and clickMarker returns false
        // for it.
        assertFalse(sm.clickMarker(map.addMarker(new MarkerOptions().position(rivoli.getPosition()).title("Fontaine"))));

        // At zoom 3 the six fountains cluster, so fewer markers remain on the map.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(rivoli.getPosition(), 3f));
        AppRunner.idleUntil(() -> sm.getMarkers().size() < 6, 5000);
        // The looper is advanced 800 ms after clustering, and only then is the popup expected to
        // be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(popup.isShowing());
    }

    @Test
    public void mapCameraKeptAcrossScreensAndOneFountainMapWithoutPick() {
        MainActivity main = launchFountainMap();
        ShadowGoogleMap sm = AppRunner.map(main.getWindow().getDecorView());
        // A camera chosen here must come back after the list; idling lets the move finish.
        googleMap(main).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.87, 2.31), 14f));
        AppRunner.idle(100);

        shadowOf(main).clickMenuItem(R.id.actionbar_list_items);
        AppRunner.idle(200);
        // Back from the list returns to the fountain map, which gets a new view and a new
        // ShadowGoogleMap.
        AppRunner.current(main).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRunner.idle(200);
        ShadowGoogleMap back = AppRunner.map(AppRunner.current(main).getView());
        // The markers are reloaded on the new map before the camera is read.
        AppRunner.idleUntil(() -> back.getMarkers().size() == 6, 5000);
        // Target and zoom both equal the values set before leaving, so the camera is kept rather
        // than reset.
        assertEquals(new LatLng(48.87, 2.31), googleMap(main).getCameraPosition().target);
        assertEquals(14f, googleMap(main).getCameraPosition().zoom, 0);

        // No fountain was picked from a list, and this destination then shows
        // DisplayAllFountainsOnGoogleMapFragment.
        AppRunner.navigate(main, R.id.navigation_fountain_map_google);
        AppRunner.idle(300);
        assertTrue(AppRunner.current(main) instanceof DisplayAllFountainsOnGoogleMapFragment);
    }

    static MainActivity launchFountainMap() {
        MainActivity main = AppRunner.launch();
        // Waits up to 5000 ms for all six markers, so callers can look markers up at once.
        AppRunner.idleUntil(() -> AppRunner.map(main.getWindow().getDecorView()).getMarkers().size() == 6, 5000);
        return main;
    }

    /**
     * The GoogleMap is taken from the ShadowMapView of the first MapView in the current fragment's
     * view.
     */
    static GoogleMap googleMap(MainActivity main) {
        MapView view = AppRunner.find(AppRunner.current(main).getView(), MapView.class);
        return ((ShadowMapView) Shadow.extract(view)).getMap();
    }

    /**
     * A RecyclerView creates view holders only for the rows it has laid out. Measuring exactly
     * 1000 by 8000 and laying out at that size lets findViewHolderForAdapterPosition find every
     * row that fits in 8000 pixels. A row past that height would give null.
     */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
    }

    /**
     * Lays the list out first, then joins each row's zip and address with "|" in adapter order.
     */
    static List<String> rows(RecyclerView list) {
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(AppRunner.text(row, R.id.tvFontaineZipCode) + "|" + AppRunner.text(row, R.id.tvFontaineAdress));
        }
        return rows;
    }
}
