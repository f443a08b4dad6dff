/*
 * Exercises the ramble list and detail screens end to end under Robolectric. Each test starts from
 * AppRunner's reset state and launches MainActivity. It reaches the list from the more sheet or
 * the bottom navigation and waits for the rows to be laid out. It then clicks a row and checks the
 * detail fragment's texts, its map marker and the intents fired by the share, directions, web and
 * Facebook actions. The rythm filter is a field on the WarehouseData singleton, so it must be
 * written before the list is opened. The permission, rotation and process-restart cases reuse
 * shared AppRunner scenarios, with four as the expected row count.
 */
package net.elbenor.jeff.app.rollerparis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;

import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.ui.RambleDetailFragment;
import net.elbenor.jeff.app.rollerparis.ui.RambleListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A RecyclerView only creates child views for rows that fit on screen, so the tall h800dp screen
 * lets all four rows exist as children; the childCount checks below depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class RamblesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from AppRunner's reset state rather than
        // from whatever an earlier test left behind, such as the filter that
        // filteredRowOpensItsOwnRambleAndBackReturns writes into WarehouseData.
        AppRunner.reset();
    }

    @Test
    public void moreSheetListRowOpensDetailWithMapShareDirectionsAndLinks() {
        MainActivity main = AppRunner.launch();
        // Entry 2 of the more sheet is the one that leads to the ramble list, as the titles
        // checked below show.
        AppRunner.openFromMoreSheet(main, 2);
        // Rows arrive asynchronously, so this waits up to 5000 ms for exactly four children;
        // reading the column earlier would see an empty or partial list.
        AppRunner.idleUntil(() -> AppRunner.list(main).getChildCount() == 4, 5000);
        RecyclerView list = AppRunner.list(main);
        assertEquals(Arrays.asList("Randonnée du dimanche", "Randonnée du vendredi soir", "Balade du mercredi", "Rando des familles"), AppRunner.column(list, R.id.tvRambleTitle));

        list.getChildAt(0).performClick();
        // The 300 ms idle lets the fragment transaction and the detail layout finish before
        // current() is inspected.
        AppRunner.idle(300);
        assertTrue(AppRunner.current(main) instanceof RambleDetailFragment);
        View detail = AppRunner.current(main).getView();
        assertEquals("Randonnée du dimanche", AppRunner.text(detail, R.id.tvRambleName));
        // Each detail field is shown as a French label followed by the ramble's value, for example
        // the label "Rythme" followed by "Tranquille".
        assertEquals("Rythme : Tranquille", AppRunner.text(detail, R.id.tvRambleRythm));
        assertEquals("Départ le dimanche à 14h30", AppRunner.text(detail, R.id.tvRambleDepatureDateTime));
        assertEquals("Durée : 3 heures", AppRunner.text(detail, R.id.tvRambleDuration));
        assertEquals("Boulevard Bourdon, place de la Bastille", AppRunner.text(detail, R.id.tvRambleWhere));
        assertEquals("Nombre de patineurs : 1 000 à 5 000", AppRunner.text(detail, R.id.tvRambleNumRider));
        assertEquals("Pause : Une pause à mi-parcours", AppRunner.text(detail, R.id.tvRamblePause));
        assertEquals("Cadence : Balade conviviale ouverte à tous", AppRunner.text(detail, R.id.tvRamblePhilosophy));
        assertEquals("Type : Randonnée encadrée", AppRunner.text(detail, R.id.tvRambleType));
        // The detail map carries a single marker titled with the ramble name, placed at the same
        // coordinates (48.8532, 2.3691) that the share and directions URLs use below.
        List<Marker> markers = AppRunner.map(detail).getMarkers();
        assertEquals(1, markers.size());
        assertEquals("Randonnée du dimanche", markers.get(0).getTitle());
        assertEquals(2.3691, markers.get(0).getPosition().longitude, 1e-4);

        // Share goes through a chooser, so the real ACTION_SEND intent is nested in the chooser's
        // EXTRA_INTENT.
        shadowOf(main).clickMenuItem(R.id.actionbar_share);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is built from the name, the lower-cased rythm, the day, the departure place and
        // time, the duration and the lower-cased type, followed by a maps search link on
        // latitude,longitude.
        assertEquals("Randonnée Randonnée du dimanche, rythme tranquille, le dimanche.\n"
                + "Départ : Boulevard Bourdon, place de la Bastille à 14h30, durée 3 heures, type randonnée encadrée.\n\n"
                + "Voir sur Google Maps https://www.google.com/maps/search/?api=1&query=48.8532,2.3691",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Directions use the same coordinates as the destination, with bicycling as the travel
        // mode.
        shadowOf(main).clickMenuItem(R.id.actionbar_navigation);
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=48.8532,2.3691&travelmode=bicycling",
                shadowOf(main).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.imgWebLogo).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.rando-dimanche.example/", web.getDataString());

        // Facebook is not installed in this test, so the logo opens the page's https address; the
        // next test covers the installed case.
        detail.findViewById(R.id.imgFacebookLogo).performClick();
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/randodimancheparis", facebook.getDataString());
    }

    @Test
    public void detailHidesEmptyFieldsAndFacebookUsesItsApp() {
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebookApp);
        MainActivity main = AppRunner.openList(R.id.navigation_ramble_list, 4);
        // Row 3 is "Rando des familles", which has a philosophy and a Facebook page but no rider
        // count, pause, type or website.
        AppRunner.list(main).getChildAt(3).performClick();
        AppRunner.idle(300);
        View familles = AppRunner.current(main).getView();
        // The expected order follows visibilities(): rider count, pause, philosophy, type, web
        // logo, Facebook logo.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE),
                visibilities(familles));
        assertEquals("Cadence : Rythme adapté aux enfants", AppRunner.text(familles, R.id.tvRamblePhilosophy));
        familles.findViewById(R.id.imgFacebookLogo).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/randofamillesvincennes",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Going back through the bottom navigation shows the full list again; row 2 is "Balade du
        // mercredi", which has a rider count, a pause and a type but no philosophy, website or
        // Facebook page.
        AppRunner.navigate(main, R.id.navigation_ramble_list);
        AppRunner.list(main).getChildAt(2).performClick();
        AppRunner.idle(300);
        View mercredi = AppRunner.current(main).getView();
        assertEquals("Balade du mercredi", AppRunner.text(mercredi, R.id.tvRambleName));
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE),
                visibilities(mercredi));
    }

    @Test
    public void filteredRowOpensItsOwnRambleAndBackReturns() {
        MainActivity main = AppRunner.launch();
        // Only two of the four rambles have the "Tranquille" rythm, so after the list is opened
        // just those two rows remain.
        WarehouseData.getIntance().m_strCurrentRambleRythm = "Tranquille";
        AppRunner.navigate(main, R.id.navigation_ramble_list);
        AppRunner.idleUntil(() -> AppRunner.list(main).getChildCount() == 2, 5000);
        assertEquals(Arrays.asList("Randonnée du dimanche", "Rando des familles"), AppRunner.column(AppRunner.list(main), R.id.tvRambleTitle));

        // Child 1 of the filtered list is "Rando des familles", the fourth ramble overall, which
        // shows the click resolves the filtered item rather than the unfiltered position.
        AppRunner.list(main).getChildAt(1).performClick();
        AppRunner.idle(300);
        View detail = AppRunner.current(main).getView();
        assertEquals("Rando des familles", AppRunner.text(detail, R.id.tvRambleName));

        // The back key is sent to the detail view as an ACTION_UP event, and the list fragment
        // must be the current one afterwards.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRunner.idle(100);
        assertTrue(AppRunner.current(main) instanceof RambleListFragment);
    }

    @Test
    public void revokedLocationPermissionLeavesMyLocationOff() {
        // The arguments are the navigation item, the expected row count and the row to open; row 1
        // is the Friday evening ramble.
        View detail = AppRunner.detailWithLocationRevoked(R.id.navigation_ramble_list, 4, 1);
        assertEquals("Randonnée du vendredi soir", AppRunner.text(detail, R.id.tvRambleName));
        // myLocation reports whether the detail map's my-location layer is enabled, and it must
        // stay off once the permission is revoked.
        assertFalse(AppRunner.myLocation(detail));
    }

    @Test
    public void pauseAndRotationWhileDownloadingLoadTheNewListOnce() {
        AppRunner.pauseAndRotateWhileDownloading(R.id.navigation_ramble_list, 4);
    }

    @Test
    public void detailRestoredAfterProcessRestartGoesToTheList() throws Exception {
        AppRunner.detailRestoredAfterProcessRestart(R.id.navigation_ramble_list, 4, RambleListFragment.class);
    }

    @Test
    public void offlineListWaitsForTheNetwork() {
        MainActivity main = AppRunner.launch();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports no connection, so opening the
        // list raises the "Pas d'internet" dialog instead of loading rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRunner.navigate(main, R.id.navigation_ramble_list);
        AppRunner.idle(500);
        AlertDialog noInternet = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(noInternet.isShowing());
        assertEquals("Pas d'internet", shadowOf(noInternet).getTitle().toString());
        assertEquals(0, AppRunner.list(main).getChildCount());

        // Calling onAvailable on the first callback registered with the shadow ConnectivityManager
        // simulates the network coming back, and the four rows must then load without navigating
        // again.
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(null);
        AppRunner.idleUntil(() -> AppRunner.list(main).getChildCount() == 4, 5000);
        assertEquals("Randonnée du dimanche", AppRunner.column(AppRunner.list(main), R.id.tvRambleTitle).get(0));
    }

    /**
     * Collects the visibility of the six optional detail views in a fixed order; both detail tests
     * compare against lists in this order, so reordering the ids means updating those expected
     * lists.
     */
    private static List<Integer> visibilities(View detail) {
        List<Integer> result = new ArrayList<>();
        for (int id : new int[]{R.id.tvRambleNumRider, R.id.tvRamblePause, R.id.tvRamblePhilosophy, R.id.tvRambleType, R.id.imgWebLogo, R.id.imgFacebookLogo}) {
            result.add(detail.findViewById(id).getVisibility());
        }
        return result;
    }
}
