// Stand-in for FabSpeedDial (no registry serves it): a button whose menu shows as a list dialog.
package io.github.yavski.fabspeeddial;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a floating action button. On a click, the listener fills a fresh menu and the button lists
 * that menu's visible items in an AlertDialog. The library this imitates fans the items out as
 * mini buttons beside the main one instead.
 */
public class FabSpeedDial extends FrameLayout {

    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);
        boolean onMenuItemSelected(MenuItem menuItem);
        void onMenuClosed();
    }

    private final FloatingActionButton m_fab;
    private MenuListener m_menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_fab = new FloatingActionButton(context);
        m_fab.setImageResource(android.R.drawable.ic_input_add);
        m_fab.setOnClickListener(v -> openMenu());
        addView(m_fab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMenuListener(MenuListener menuListener) { m_menuListener = menuListener; }
    public void hide() { m_fab.setVisibility(View.GONE); }
    public void show() { m_fab.setVisibility(View.VISIBLE); }

    @Override
    public boolean isShown() {
        return super.isShown() && m_fab.getVisibility() == View.VISIBLE;
    }

    // A fresh menu on each click, so the listener can fill it from the current data.
    private void openMenu() {
        NavigationMenu menu = new NavigationMenu(getContext());
        if (m_menuListener == null || !m_menuListener.onPrepareMenu(menu)) {
            return;
        }
        final List<MenuItem> items = new ArrayList<>();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
                titles.add(menu.getItem(i).getTitle());
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setItems(titles.toArray(new CharSequence[0]), (d, which) -> m_menuListener.onMenuItemSelected(items.get(which)))
                .create();
        // Dismissed after a pick as well as on back: the menu closes either way.
        dialog.setOnDismissListener(d -> m_menuListener.onMenuClosed());
        dialog.show();
    }
}
