/*
 * Runs as a JUnit test but asserts nothing. It starts WeatherServiceStandIn, launches the app
 * through AppRunner and optionally navigates to the destination named by the screen property. It
 * then writes a plain-text dump to standard output: the toolbar title, the visible text of the
 * view tree, the markers and polylines of any map, and the latest alert dialog if it is still
 * showing. The finally block stops WeatherServiceStandIn even when launching or printing throws.
 */
package net.elbenor.jeff.app.rollerparis;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.gms.maps.model.Polyline;

import net.elbenor.jeff.app.rollerparis.maps.ShadowGoogleMap;
import net.elbenor.jeff.app.rollerparis.weather.WeatherServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command: boots the app under Robolectric, opens the screen named by
 * -Dscreen (a navigation destination) if any, and prints what the screen shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before launch and stopped in the finally block, so it never outlives this run.
        WeatherServiceStandIn.start();
        try {
            MainActivity main = AppRunner.launch();
            // Defaults to an empty string, which skips navigation and dumps the start screen.
            String screen = System.getProperty("screen", "");
            if (!screen.isEmpty()) {
                // The property holds a resource name such as a navigation id, and getIdentifier
                // turns it into the numeric id the app navigates to.
                AppRunner.navigate(main, main.getResources().getIdentifier(screen, "id", main.getPackageName()));
            }
            // Gives the screen time to load its data and draw before it is read.
            AppRunner.idle(4000);

            StringBuilder out = new StringBuilder("=== " + main.getSupportActionBar().getTitle() + " ===\n");
            print(main.getWindow().getDecorView(), out);
            // Null when the screen has no map, in which case the marker and polyline lines are
            // left out.
            ShadowGoogleMap map = AppRunner.map(main.getWindow().getDecorView());
            if (map != null) {
                for (Marker marker : map.getMarkers()) {
                    // Newlines in a snippet are turned into spaces, so each marker stays on one
                    // output line.
                    out.append("marker ").append(marker.getTitle()).append(" at ").append(marker.getPosition())
                            .append(marker.getSnippet() == null ? "" : " : " + marker.getSnippet().replace('\n', ' ')).append('\n');
                }
                for (Polyline polyline : map.getPolylines()) {
                    // Each polyline is summarized by its point count and first point rather than
                    // by all of its points.
                    out.append("polyline of ").append(polyline.getPoints().size()).append(" points from ").append(polyline.getPoints().get(0)).append('\n');
                }
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog still on screen is printed; one already dismissed is left out.
            if (dialog != null && dialog.isShowing()) {
                out.append("dialog: ").append(org.robolectric.Shadows.shadowOf(dialog).getTitle()).append(" - ")
                        .append(org.robolectric.Shadows.shadowOf(dialog).getMessage()).append('\n');
            }
            System.out.println(out);
        } finally {
            WeatherServiceStandIn.stop();
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all of
     * its children. The bottom navigation and recycler view checks come before the generic
     * ViewGroup branch because both are ViewGroups too.
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof BottomNavigationView) {
            // The bottom bar is printed from its menu titles rather than by walking its child
            // views.
            Menu items = ((BottomNavigationView) view).getMenu();
            for (int i = 0; i < items.size(); i++) {
                out.append("bottom item: ").append(items.getItem(i).getTitle()).append('\n');
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // Only rows currently laid out are children of the recycler view, so rows scrolled off
            // screen are not printed.
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                print(list.getChildAt(i), row);
                // Each row's texts are collected separately, then trimmed and joined with " | "
                // onto one line.
                out.append("row: ").append(row.toString().trim().replace("\n", " | ")).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
    }
}
