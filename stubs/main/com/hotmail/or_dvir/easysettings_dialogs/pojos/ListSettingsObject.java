// Stand-in for EasySettings dialogs (no registry serves it): a list row storing a String via a choice dialog.
package com.hotmail.or_dvir.easysettings_dialogs.pojos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.hotmail.or_dvir.easysettings.pojos.SettingsObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListSettingsObject extends SettingsObject {
    public static final String SEPARATOR = ",-,-,-,-";

    private String m_strDefault;
    private ArrayList<String> m_arrValues;
    private String m_strPositive;
    private String m_strNegative;
    private boolean m_bMultiChoice;

    public static String prepareValuesAsSingleString(String... values) {
        return TextUtils.join(SEPARATOR, values);
    }

    @Override
    protected void writeDefault(SharedPreferences.Editor editor) {
        editor.putString(m_strKey, m_strDefault);
    }

    @Override
    protected LinearLayout createRow(final Context context, final SharedPreferences prefs) {
        LinearLayout row = createBaseRow(context, prefs.getString(m_strKey, m_strDefault).replace(SEPARATOR, ", "));
        row.setOnClickListener(v -> openDialog(context, prefs));
        return row;
    }

    private void openDialog(Context context, final SharedPreferences prefs) {
        final String[] values = m_arrValues.toArray(new String[0]);
        String strStored = prefs.getString(m_strKey, m_strDefault);
        List<String> listStored = Arrays.asList(strStored.split(SEPARATOR));
        final boolean[] checked = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            checked[i] = listStored.contains(values[i]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(m_strTitle);
        if (m_bMultiChoice) {
            builder.setMultiChoiceItems(values, checked, (d, which, bChecked) -> checked[which] = bChecked);
            builder.setPositiveButton(m_strPositive, (d, which) -> {
                ArrayList<String> listChosen = new ArrayList<>();
                for (int i = 0; i < values.length; i++) {
                    if (checked[i]) {
                        listChosen.add(values[i]);
                    }
                }
                store(prefs, prepareValuesAsSingleString(listChosen.toArray(new String[0])));
            });
        } else {
            final int[] chosen = {Arrays.asList(values).indexOf(strStored)};
            builder.setSingleChoiceItems(values, chosen[0], (d, which) -> chosen[0] = which);
            builder.setPositiveButton(m_strPositive, (d, which) -> {
                if (chosen[0] >= 0) {
                    store(prefs, values[chosen[0]]);
                }
            });
        }
        if (m_strNegative != null) {
            builder.setNegativeButton(m_strNegative, null);
        }
        AlertDialog dialog = builder.show();
        // The list marks the checked rows only when it lays them out; marked now, a click made
        // before that still toggles the right state.
        for (int i = 0; m_bMultiChoice && i < values.length; i++) {
            dialog.getListView().setItemChecked(i, checked[i]);
        }
    }

    private void store(SharedPreferences prefs, String strValue) {
        prefs.edit().putString(m_strKey, strValue).apply();
        setSummaryText(strValue.replace(SEPARATOR, ", "));
    }

    public static class Builder extends SettingsObject.Builder<Builder> {
        public Builder(String strKey, String strTitle, String strDefault, ArrayList<String> arrValues, String strPositiveBtnText) {
            super(new ListSettingsObject(), strKey, strTitle);
            ListSettingsObject obj = (ListSettingsObject) m_obj;
            obj.m_strDefault = strDefault;
            obj.m_arrValues = arrValues;
            obj.m_strPositive = strPositiveBtnText;
        }

        public Builder setMultiChoice() {
            ((ListSettingsObject) m_obj).m_bMultiChoice = true;
            return this;
        }

        public Builder setNegativeBtnText(String strText) {
            ((ListSettingsObject) m_obj).m_strNegative = strText;
            return this;
        }

        public ListSettingsObject build() { return (ListSettingsObject) m_obj; }
    }
}
