// Stand-in for EasySettings (no registry serves it): one SharedPreferences file, one row a setting.
package com.hotmail.or_dvir.easysettings.pojos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class EasySettings {
    public static final String SHARED_PREFS_NAME = "EasySettingsPrefs";

    public static ArrayList<SettingsObject> createSettingsArray(SettingsObject... settings) {
        return new ArrayList<>(Arrays.asList(settings));
    }

    public static SharedPreferences retrieveSettingsSharedPrefs(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Writes only the defaults that are not stored yet, so the user's choices are kept.
    public static void initializeSettings(Context context, ArrayList<SettingsObject> settings) {
        SharedPreferences prefs = retrieveSettingsSharedPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (SettingsObject obj : settings) {
            if (obj.getKey() != null && !prefs.contains(obj.getKey())) {
                obj.writeDefault(editor);
            }
        }
        editor.commit();
    }

    public static void inflateSettingsLayout(Context context, LinearLayout container, ArrayList<SettingsObject> settings) {
        initializeSettings(context, settings);
        SharedPreferences prefs = retrieveSettingsSharedPrefs(context);
        for (SettingsObject obj : settings) {
            container.addView(obj.createRow(context, prefs));
            if (obj.m_bDivider) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.LTGRAY);
                container.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            }
        }
    }
}
