/*
 * Robolectric tests of the associations screens, driven through AppRunner. They check the sorted
 * list, the detail screen with its logo, its contact buttons, its marker, and its share and
 * directions intents. They also check the social-button fallbacks, back navigation, the revoked
 * location permission, and restart and rotation cases. The shown logo is a 7-pixel-wide bitmap
 * that cacheLogo writes under the name built from the logo URL, so a width of 7 shows that the
 * cached file was used.
 */
package net.elbenor.jeff.app.rollerparis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;

import net.elbenor.jeff.app.rollerparis.ui.AssociationDetailFragment;
import net.elbenor.jeff.app.rollerparis.ui.AssociationsListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gives a screen 800dp high; the tests read rows by child index, which only works for rows that
 * are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AssociationsTest {
    /**
     * Logo URL whose hashed name is used both to pre-fill the cache and to check that no file was
     * left behind.
     */
    private static final String RCP_LOGO = "http://www.rollerapp.example/appmobile/RollerAParis/Associations/1.0/logos/rcp.png";

    @Before
    public void setUp() throws Exception {
        // Runs before each test so no state carries over between them.
        AppRunner.reset();
    }

    @Test
    public void moreSheetSortedListRowOpensDetailWithContactsMapShareDirections() throws Exception {
        MainActivity main = AppRunner.launch();
        // The cache is filled before the list opens, so the list finds the logo there.
        cacheLogo(main, RCP_LOGO);
        AppRunner.openFromMoreSheet(main, 3);
        // Waits until all six rows are laid out before reading them.
        AppRunner.idleUntil(() -> AppRunner.list(main).getChildCount() == 6, 5000);
        RecyclerView list = AppRunner.list(main);
        // The order is alphabetical without regard to case: "les Rollers du Canal" comes between
        // "Glisse..." and "Roller...".
        assertEquals(Arrays.asList("Association Sportive Roller 15", "Bercy Roller Hockey", "Glisse Urbaine Paris",
                "les Rollers du Canal", "Roller Club de Paris", "Vincennes Randonnée Roller"), AppRunner.column(list, R.id.tvAssociationName));
        // Row 4 is the association whose logo was cached, and a width of 7 shows the cached 7×5
        // bitmap is shown.
        assertEquals(7, logoWidth(list.getChildAt(4)));

        list.getChildAt(4).performClick();
        AppRunner.idle(300);
        assertTrue(AppRunner.current(main) instanceof AssociationDetailFragment);
        View detail = AppRunner.current(main).getView();
        assertEquals("Roller Club de Paris", AppRunner.text(detail, R.id.tvAssociationName));
        assertEquals("Randonnée, slalom, cours tous niveaux", AppRunner.text(detail, R.id.tvAssociationActivity));
        assertEquals(7, logoWidth(detail));
        // All seven contact buttons are visible, in the order listed by buttons().
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE), buttons(detail));
        List<Marker> markers = AppRunner.map(detail).getMarkers();
        assertEquals(1, markers.size());
        assertEquals("Roller Club de Paris", markers.get(0).getTitle());
        assertEquals("12 rue de la Roquette, 75011 Paris", markers.get(0).getSnippet());

        // Each contact button starts one intent, which click() takes back as the next started
        // activity.
        Intent phone = click(main, detail, R.id.imgPhoneLogo);
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        assertEquals("tel:01 43 45 67 89", phone.getDataString());
        Intent mail = click(main, detail, R.id.imgEamilLogo);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@rollerclubparis.example", mail.getData().getSchemeSpecificPart());
        assertView(click(main, detail, R.id.imgWebLogo), "https://www.rollerclubparis.example/", null);
        assertView(click(main, detail, R.id.imgFacebookLogo), "https://www.facebook.com/rollerclubparis", null);
        assertView(click(main, detail, R.id.imgTwitterLogo), "twitter://user?screen_name=rollerclubparis", null);
        // Some links also name a target package, which the third argument of assertView checks.
        assertView(click(main, detail, R.id.imgInstagramLogo), "http://instagram.com/_u/rollerclubparis", "com.instagram.android");
        assertView(click(main, detail, R.id.imgYouTubeLogo), "https://www.youtube.com/c/rollerclubparis", "com.google.android.youtube");

        shadowOf(main).clickMenuItem(R.id.actionbar_share);
        // Sharing goes through a chooser, so the real send intent is read from its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Expected layout of the shared text: name line, activity, blank line, address, website
        // line, blank line, then the map link built from the coordinates.
        assertEquals("Association Roller Club de Paris\nRandonnée, slalom, cours tous niveaux\n\n12 rue de la Roquette, 75011 Paris\n"
                + "Site : https://www.rollerclubparis.example/\n\nVoir sur Google Maps https://www.google.com/maps/search/?api=1&query=48.8545,2.3712",
                send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(main).clickMenuItem(R.id.actionbar_navigation);
        // Directions use the same coordinates as the share link, with cycling as the travel mode.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=48.8545,2.3712&travelmode=bicycling",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void detailShowsOnlyFilledContactsAndBackReturns() {
        MainActivity main = AppRunner.openList(R.id.navigation_associations, 6);
        AppRunner.list(main).getChildAt(3).performClick();
        AppRunner.idle(300);
        View detail = AppRunner.current(main).getView();
        assertEquals("les Rollers du Canal", AppRunner.text(detail, R.id.tvAssociationName));
        // Only the email, third-link and fifth-link buttons are visible; buttons with no filled
        // contact are GONE.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), buttons(detail));
        // No logo was cached for this association, so the image view has no drawable.
        assertNull(((ImageView) detail.findViewById(R.id.imgAssoLogo)).getDrawable());

        shadowOf(main).clickMenuItem(R.id.actionbar_share);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no website there is no "Site" line, so the address is followed directly by the
        // blank line and the map link.
        assertEquals("Association les Rollers du Canal\nBalades et initiation\n\nQuai de Valmy, 75010 Paris\n\n"
                + "Voir sur Google Maps https://www.google.com/maps/search/?api=1&query=48.8715,2.3652",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // A back-key release on the detail view must lead back to the list fragment.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRunner.idle(100);
        assertTrue(AppRunner.current(main) instanceof AssociationsListFragment);
    }

    @Test
    public void socialButtonsFallBackToWebOrUseFacebookApp() {
        MainActivity main = AppRunner.openList(R.id.navigation_associations, 6);
        // Registers one browser activity for http and https. With activity checking on, only
        // intents that some activity can handle are started, so the app-specific links fall back
        // to their web addresses.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppRunner.list(main).getChildAt(4).performClick();
        AppRunner.idle(300);
        View detail = AppRunner.current(main).getView();

        assertView(click(main, detail, R.id.imgTwitterLogo), "https://twitter.com/rollerclubparis", null);
        assertView(click(main, detail, R.id.imgInstagramLogo), "https://instagram.com/rollerclubparis", null);
        assertView(click(main, detail, R.id.imgYouTubeLogo), "https://www.youtube.com/c/rollerclubparis", null);

        // Activity checking is turned off again. Once the package named below is installed, that
        // button uses an app URI that wraps the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        pm.installPackage(facebookApp);
        assertView(click(main, detail, R.id.imgFacebookLogo), "fb://facewebmodal/f?href=https://www.facebook.com/rollerclubparis", null);
    }

    @Test
    public void revokedLocationPermissionLeavesMyLocationOff() {
        // The arguments choose six rows and row 1; with the permission revoked, the map's
        // my-location layer must stay off.
        View detail = AppRunner.detailWithLocationRevoked(R.id.navigation_associations, 6, 1);
        assertEquals("Bercy Roller Hockey", AppRunner.text(detail, R.id.tvAssociationName));
        assertFalse(AppRunner.myLocation(detail));
    }

    @Test
    public void pauseAndRotationWhileDownloadingLoadTheNewListOnce() {
        // The steps and assertions of this scenario live in AppRunner and are shared with other
        // screens.
        AppRunner.pauseAndRotateWhileDownloading(R.id.navigation_associations, 6);
    }

    @Test
    public void detailRestoredAfterProcessRestartGoesToTheList() throws Exception {
        AppRunner.detailRestoredAfterProcessRestart(R.id.navigation_associations, 6, AssociationsListFragment.class);
    }

    @Test
    public void offlineLogoDownloadLeavesNoEmptyFileThatBlocksALaterOne() throws Exception {
        MainActivity main = AppRunner.openList(R.id.navigation_associations, 6);
        // Builds the same cache file name as cacheLogo. After opening the list with no logo
        // downloaded, the file must not exist, because an empty file there would be taken as a
        // cached logo.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(RCP_LOGO.getBytes());
        assertFalse(main.getFileStreamPath(Base64.encodeToString(md.digest(), Base64.URL_SAFE) + ".png").exists());
    }

    private static void cacheLogo(Context context, String url) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(url.getBytes());
        // The file name is the URL-safe Base64 form of the URL's SHA-256 digest, followed by
        // ".png".
        try (OutputStream out = context.openFileOutput(Base64.encodeToString(md.digest(), Base64.URL_SAFE) + ".png", Context.MODE_PRIVATE)) {
            // The 7×5 size gives the width of 7 that the assertions check.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int logoWidth(View root) {
        // Expects a bitmap drawable; a view with no logo would throw here, so logo-less views are
        // checked with assertNull instead.
        return ((BitmapDrawable) ((ImageView) root.findViewById(R.id.imgAssoLogo)).getDrawable()).getBitmap().getWidth();
    }

    private static Intent click(MainActivity main, View detail, int id) {
        detail.findViewById(id).performClick();
        // Returns the intent started by the click, or null if none was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertView(Intent intent, String data, String targetPackage) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(data, intent.getDataString());
        // A null targetPackage checks that the intent names no package.
        assertEquals(targetPackage, intent.getPackage());
    }

    private static List<Integer> buttons(View detail) {
        List<Integer> result = new ArrayList<>();
        // The order here fixes the order of the expected visibility lists.
        for (int id : new int[]{R.id.imgPhoneLogo, R.id.imgEamilLogo, R.id.imgWebLogo, R.id.imgFacebookLogo, R.id.imgTwitterLogo, R.id.imgInstagramLogo, R.id.imgYouTubeLogo}) {
            result.add(detail.findViewById(id).getVisibility());
        }
        return result;
    }
}
