/*
 * Drives the course screens end to end under Robolectric. Each test launches MainActivity through
 * AppRunner, opens the course list with openList, and checks what the list, the level filter dial
 * and the course map show. The list holds five courses, and tapping a row opens a map fragment
 * whose ShadowGoogleMap exposes the drawn polyline and markers. Two tests first write a KML file
 * into the app's files directory, under the name derived from the trace URL, to check how the map
 * treats a cached trace. setUp calls AppRunner.reset() before each test.
 */
package net.elbenor.jeff.app.rollerparis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import net.cachapa.expandablelayout.ExpandableLayout;
import net.elbenor.jeff.app.rollerparis.data.courses.GetCourseDataAsyncTask;
import net.elbenor.jeff.app.rollerparis.maps.ShadowGoogleMap;
import net.elbenor.jeff.app.rollerparis.maps.ShadowMapView;
import net.elbenor.jeff.app.rollerparis.ui.CourseGoogleMapFragment;
import net.elbenor.jeff.app.rollerparis.ui.CourseListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
    }

    @Test
    public void courseRowOpensTraceMapWithDetailsPanelAndSharePopup() throws Exception {
        MainActivity main = AppRunner.launch();
        RecyclerView list = openList(main);
        // The unfiltered list holds five courses, and the later level counts (2 Confirmé plus 3
        // Débutant) must add up to this.
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 0 is Bastille - Nation, as the title check below confirms.
        list.getChildAt(0).findViewById(R.id.llRowCourse).performClick();
        AppRunner.idle(300);

        View root = AppRunner.current(main).getView();
        assertEquals("Bastille - Nation", ((TextView) root.findViewById(R.id.tvCourseTitle)).getText().toString());
        // The first course is drawn as one polyline of four points plus two markers, at the two
        // positions checked in list order.
        ShadowGoogleMap sm = AppRunner.map(root);
        assertEquals(1, sm.getPolylines().size());
        List<LatLng> trace = sm.getPolylines().get(0).getPoints();
        assertEquals(4, trace.size());
        List<Marker> markers = sm.getMarkers();
        assertEquals(2, markers.size());
        assertEquals(new LatLng(48.8532, 2.3691), markers.get(0).getPosition());
        assertEquals(new LatLng(48.8483, 2.3958), markers.get(1).getPosition());
        // Every trace point must lie inside the visible region and the zoom must exceed 13, so the
        // camera is both framed on the trace and zoomed in on it.
        GoogleMap map = ((ShadowMapView) Shadow.extract(AppRunner.find(root, MapView.class))).getMap();
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        for (LatLng point : trace) {
            assertTrue(point + " off screen", visible.contains(point));
        }
        assertTrue(map.getCameraPosition().zoom > 13);

        // Clicking the second marker opens a popup whose title comes from
        // R.string.CourseMarkerTitle.
        sm.clickMarker(markers.get(1));
        AppRunner.idle(100);
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(main.getString(R.string.CourseMarkerTitle),
                ((TextView) popup.getContentView().findViewById(R.id.tvTittle)).getText().toString());
        popup.getContentView().findViewById(R.id.ivShare).performClick();
        // The share button starts a chooser, and the share intent itself is carried in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must hold the level, the distance written with a comma decimal, and the
        // clicked marker's own coordinates in the query.
        assertTrue(shared, shared.contains("Débutant") && shared.contains("3,5 km") && shared.contains("query=48.8483,2.3958"));

        ExpandableLayout details = root.findViewById(R.id.expandable_layout_0);
        ImageView more = root.findViewById(R.id.ivMore);
        // Expanding the title panel swaps the more icon to ic_less, shows the comment and must
        // also close the marker popup. A second click collapses the panel and brings back ic_plus.
        root.findViewById(R.id.llCourseTittle).performClick();
        assertTrue(details.isExpanded());
        assertEquals(R.drawable.ic_less, shadowOf(more.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tvCourseComment).getVisibility());
        assertFalse(popup.isShowing());
        root.findViewById(R.id.llCourseTittle).performClick();
        assertFalse(details.isExpanded());
        assertEquals(R.drawable.ic_plus, shadowOf(more.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void levelFilterSelectsRowsThatOpenTheirOwnCourse() throws Exception {
        MainActivity main = AppRunner.launch();
        RecyclerView list = openList(main);
        AlertDialog dial = openDial(list);
        List<String> levels = new ArrayList<>();
        ListAdapter items = dial.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            levels.add(items.getItem(i).toString());
        }
        // The dial lists each level with its row count, in this order, with the all-levels entry
        // last.
        assertEquals(List.of("Confirmé (2)", "Débutant (3)", "Tous les niveaux (5)"), levels);
        // Item 0 keeps only the two Confirmé courses.
        shadowOf(dial).clickOnItem(0);
        AppRunner.idle(100);
        assertEquals(List.of("Quais de Seine rive gauche", "Montmartre"), titles(list));

        // Item 2, all levels, brings back all five rows.
        shadowOf(openDial(list)).clickOnItem(2);
        AppRunner.idle(100);
        assertEquals(5, list.getAdapter().getItemCount());

        // Item 1 keeps the three Débutant courses.
        shadowOf(openDial(list)).clickOnItem(1);
        AppRunner.idle(100);
        assertEquals(List.of("Bastille - Nation", "Tour du lac Daumesnil", "Canal Saint-Martin"), titles(list));
        // Row 1 of the filtered list must open Tour du lac Daumesnil, not the second course of the
        // full list, so a click maps through the filter to its own course.
        list.getChildAt(1).findViewById(R.id.llRowCourse).performClick();
        AppRunner.idle(300);
        View root = AppRunner.current(main).getView();
        assertEquals("Tour du lac Daumesnil", ((TextView) root.findViewById(R.id.tvCourseTitle)).getText().toString());
        ShadowGoogleMap sm = AppRunner.map(root);
        assertEquals(1, sm.getPolylines().size());
        // This course is drawn with a trace but no markers.
        assertTrue(sm.getMarkers().isEmpty());

        // Reopening the list keeps the Débutant filter, and row 2 then opens Canal Saint-Martin
        // with its two markers.
        list = openList(main);
        assertEquals(List.of("Bastille - Nation", "Tour du lac Daumesnil", "Canal Saint-Martin"), titles(list));
        list.getChildAt(2).findViewById(R.id.llRowCourse).performClick();
        AppRunner.idle(300);
        assertEquals("Canal Saint-Martin", ((TextView) AppRunner.current(main).getView().findViewById(R.id.tvCourseTitle)).getText().toString());
        assertEquals(2, AppRunner.map(AppRunner.current(main).getView()).getMarkers().size());
    }

    @Test
    public void courseDialKeepsRestroomOtherTypesFilter() throws Exception {
        MainActivity main = AppRunner.launch();
        AppRunner.navigate(main, R.id.navigation_restromms_google_map);
        // The restroom map is opened first, and the test waits until it shows markers before the
        // restroom list is used.
        AppRunner.idleUntil(() -> !AppRunner.map(AppRunner.current(main).getView()).getMarkers().isEmpty(), 10000);
        RecyclerView restrooms = openList(main, R.id.navigation_restrooms_list);
        AlertDialog dial = openDial(restrooms);
        // Item 3 of the restroom dial is the other-types entry, with two rows.
        assertEquals("Autres (2)", dial.getListView().getAdapter().getItem(3).toString());
        shadowOf(dial).clickOnItem(3);
        AppRunner.idle(100);
        assertEquals(2, restrooms.getAdapter().getItemCount());

        // Choosing a course filter must not reset the restroom filter, so the restroom list still
        // shows two rows afterwards.
        shadowOf(openDial(openList(main, R.id.navigation_course_list))).clickOnItem(2);
        AppRunner.idle(100);

        restrooms = openList(main, R.id.navigation_restrooms_list);
        assertEquals(2, restrooms.getAdapter().getItemCount());
    }

    @Test
    public void pauseAndRotationWhileDownloadingLoadTheNewListOnce() {
        // The 5 matches the five courses the other tests expect in the course list.
        AppRunner.pauseAndRotateWhileDownloading(R.id.navigation_course_list, 5);
    }

    @Test
    public void offlineCourseMapUsesTheTraceAnEarlierRunCached() throws Exception {
        MainActivity main = AppRunner.launch();
        // The file name must match the one derived for this trace: SHA-256 of STR_URL_BASE plus
        // the trace name, encoded as URL-safe Base64, then ".kml".
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((GetCourseDataAsyncTask.STR_URL_BASE + "parcours_bastille_nation").getBytes());
        try (OutputStream out = main.openFileOutput(Base64.encodeToString(digest, Base64.URL_SAFE) + ".kml", Context.MODE_PRIVATE)) {
            // The cached trace has two points against the four seen in the first test, so a
            // two-point polyline shows that the cache was read.
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark>"
                    + "<LineString><coordinates>2.3691,48.8532,0 2.3958,48.8483,0</coordinates></LineString></Placemark></Document></kml>").getBytes());
        }
        openList(main).getChildAt(0).findViewById(R.id.llRowCourse).performClick();
        AppRunner.idle(300);
        assertEquals(2, AppRunner.map(AppRunner.current(main).getView()).getPolylines().get(0).getPoints().size());
    }

    @Test
    public void courseMapWithoutAChosenCourseGoesToTheList() throws Exception {
        MainActivity main = AppRunner.launch();
        // Opening the course map with no course chosen must land on CourseListFragment instead.
        AppRunner.navigate(main, R.id.navigation_course_google_map);
        AppRunner.idle(200);
        assertTrue(AppRunner.current(main) instanceof CourseListFragment);
    }

    @Test
    public void unreadableCachedTraceLeavesTitleAndMapUsable() throws Exception {
        MainActivity main = AppRunner.launch();
        RecyclerView list = openList(main);
        // The trace the course service gave for the first row, cut off in the cache.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // Same naming scheme as above, with the full trace URL written out.
        md.update("http://www.rollerapp.example/appmobile/RollerAParis/Rambles/1.0/parcours_bastille_nation".getBytes());
        try (OutputStream out = main.openFileOutput(Base64.encodeToString(md.digest(), Base64.URL_SAFE) + ".kml", Context.MODE_PRIVATE)) {
            // The KML stops in the middle of a coordinate, so it cannot be parsed.
            out.write("<kml><Document><Placemark><LineString><coordinates>2.3691,48.8532".getBytes());
        }
        list.getChildAt(0).findViewById(R.id.llRowCourse).performClick();
        AppRunner.idle(300);
        // Reading the broken file raises an alert dialog, and cancelling it must leave the screen
        // working.
        ShadowAlertDialog.getLatestAlertDialog().cancel();

        View root = AppRunner.current(main).getView();
        // After the error, the title panel still expands, and moving the map camera keeps
        // CourseGoogleMapFragment on screen.
        root.findViewById(R.id.llCourseTittle).performClick();
        assertTrue(((ExpandableLayout) root.findViewById(R.id.expandable_layout_0)).isExpanded());
        ((ShadowMapView) Shadow.extract(AppRunner.find(root, MapView.class))).getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.85, 2.38)));
        AppRunner.idle(100);
        assertTrue(AppRunner.current(main) instanceof CourseGoogleMapFragment);
    }

    /**
     * Opens the course list by default.
     */
    private static RecyclerView openList(MainActivity main) {
        return openList(main, R.id.navigation_course_list);
    }

    /**
     * Navigates to destinationId, waits through AppRunner.idleUntil (limit 10000) until the
     * RecyclerView has an adapter, then idles 100 more before callers read its child views.
     */
    private static RecyclerView openList(MainActivity main, int destinationId) {
        AppRunner.navigate(main, destinationId);
        RecyclerView list = AppRunner.find(AppRunner.current(main).getView(), RecyclerView.class);
        AppRunner.idleUntil(() -> list.getAdapter() != null, 10000);
        AppRunner.idle(100);
        return list;
    }

    /**
     * Clicks the first child of the screen's FabSpeedDial, which opens the filter dialog, and
     * returns the latest AlertDialog.
     */
    private static AlertDialog openDial(RecyclerView list) {
        FabSpeedDial fab = AppRunner.find(list.getRootView(), FabSpeedDial.class);
        ((ViewGroup) fab).getChildAt(0).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads titles from the child views on screen, not from the adapter. The final assert fails if
     * any adapter item has no child view, so this helper only fits lists short enough to show
     * every row.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvCourseTitle)).getText().toString());
        }
        assertEquals(list.getAdapter().getItemCount(), titles.size());
        return titles;
    }
}
