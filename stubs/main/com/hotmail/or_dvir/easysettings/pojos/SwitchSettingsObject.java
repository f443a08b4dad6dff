// Stand-in for EasySettings (no registry serves it): a Switch row storing a boolean.
package com.hotmail.or_dvir.easysettings.pojos;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.hotmail.or_dvir.easysettings.events.SwitchSettingsClickEvent;

import org.greenrobot.eventbus.EventBus;

public class SwitchSettingsObject extends SettingsObject {
    private boolean m_bDefault;

    @Override
    protected void writeDefault(SharedPreferences.Editor editor) {
        editor.putBoolean(m_strKey, m_bDefault);
    }

    @Override
    protected LinearLayout createRow(Context context, final SharedPreferences prefs) {
        boolean bValue = prefs.getBoolean(m_strKey, m_bDefault);
        LinearLayout row = createBaseRow(context, String.valueOf(bValue));
        final Switch switchView = new Switch(context);
        switchView.setChecked(bValue);
        switchView.setOnCheckedChangeListener((button, bChecked) -> {
            prefs.edit().putBoolean(m_strKey, bChecked).apply();
            setSummaryText(String.valueOf(bChecked));
            EventBus.getDefault().post(new SwitchSettingsClickEvent(this));
        });
        row.addView(switchView);
        row.setOnClickListener(v -> switchView.toggle());
        return row;
    }

    public static class Builder extends SettingsObject.Builder<Builder> {
        public Builder(String strKey, String strTitle, boolean bDefault) {
            super(new SwitchSettingsObject(), strKey, strTitle);
            ((SwitchSettingsObject) m_obj).m_bDefault = bDefault;
        }

        public SwitchSettingsObject build() { return (SwitchSettingsObject) m_obj; }
    }
}
