// Stand-in for BottomSheet (no registry serves it): a dialog fragment listing a menu resource.
package com.kennyc.bottomsheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates the menu resource given to the builder and lists its visible items in a plain
 * AlertDialog, telling the listener when it is shown, when an item is picked and when it is
 * dismissed. The library this imitates presents the menu in a bottom sheet instead.
 */
public class BottomSheetMenuDialogFragment extends AppCompatDialogFragment {
    public static final String TAG = "BottomSheetMenuDialogFragment";

    private BottomSheetListener m_listener;
    // Passed to onSheetDismissed: 1 after an item was picked, 0 otherwise.
    private int m_iDismissEvent = 0;

    public static class Builder {
        private final Bundle m_args = new Bundle();
        private BottomSheetListener m_listener;

        public Builder(Context context) { }

        public Builder setSheet(int iMenuRes) { m_args.putInt("menu", iMenuRes); return this; }
        public Builder setTitle(int iTitleRes) { m_args.putInt("title", iTitleRes); return this; }
        public Builder setListener(BottomSheetListener listener) { m_listener = listener; return this; }

        public BottomSheetMenuDialogFragment show(FragmentManager fragmentManager) {
            BottomSheetMenuDialogFragment sheet = new BottomSheetMenuDialogFragment();
            sheet.setArguments(m_args);
            sheet.m_listener = m_listener;
            sheet.show(fragmentManager, TAG);
            return sheet;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is required; a sheet re-created by the system takes its activity.
        if (m_listener == null) {
            m_listener = (BottomSheetListener) requireActivity();
        }
        MenuBuilder menu = new MenuBuilder(requireContext());
        new MenuInflater(requireContext()).inflate(requireArguments().getInt("menu"), menu);
        final List<MenuItem> items = new ArrayList<>();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
                titles.add(menu.getItem(i).getTitle());
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setItems(titles.toArray(new CharSequence[0]), (d, which) -> {
                    m_iDismissEvent = 1;
                    m_listener.onSheetItemSelected(this, items.get(which), null);
                });
        if (requireArguments().getInt("title") != 0) {
            builder.setTitle(requireArguments().getInt("title"));
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> m_listener.onSheetShown(this, null));
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        m_listener.onSheetDismissed(this, null, m_iDismissEvent);
    }
}
