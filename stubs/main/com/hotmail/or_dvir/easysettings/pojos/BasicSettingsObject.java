// Stand-in for EasySettings (no registry serves it): a clickable row posting BasicSettingsClickEvent.
package com.hotmail.or_dvir.easysettings.pojos;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.hotmail.or_dvir.easysettings.events.BasicSettingsClickEvent;

import org.greenrobot.eventbus.EventBus;

public class BasicSettingsObject extends SettingsObject {

    @Override
    protected LinearLayout createRow(Context context, SharedPreferences prefs) {
        LinearLayout row = createBaseRow(context, null);
        row.setOnClickListener(v -> EventBus.getDefault().post(new BasicSettingsClickEvent(this)));
        return row;
    }

    public static class Builder extends SettingsObject.Builder<Builder> {
        public Builder(String strKey, String strTitle) {
            super(new BasicSettingsObject(), strKey, strTitle);
        }

        public BasicSettingsObject build() { return (BasicSettingsObject) m_obj; }
    }
}
