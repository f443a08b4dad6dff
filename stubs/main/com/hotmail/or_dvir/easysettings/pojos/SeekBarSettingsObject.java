// Stand-in for EasySettings (no registry serves it): a SeekBar row storing an int.
package com.hotmail.or_dvir.easysettings.pojos;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.hotmail.or_dvir.easysettings.events.SeekBarSettingsProgressChangedEvent;
import com.hotmail.or_dvir.easysettings.events.SeekBarSettingsValueChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class SeekBarSettingsObject extends SettingsObject {
    private int m_iDefault;
    private int m_iMin;
    private int m_iMax;

    @Override
    protected void writeDefault(SharedPreferences.Editor editor) {
        editor.putInt(m_strKey, m_iDefault);
    }

    @Override
    protected LinearLayout createRow(Context context, final SharedPreferences prefs) {
        int iValue = prefs.getInt(m_strKey, m_iDefault);
        LinearLayout row = createBaseRow(context, String.valueOf(iValue));
        // SeekBar starts at 0 (setMin needs API 26): the progress is the value minus the minimum.
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(m_iMax - m_iMin);
        seekBar.setProgress(iValue - m_iMin);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int iProgress, boolean bFromUser) {
                prefs.edit().putInt(m_strKey, iProgress + m_iMin).apply();
                setSummaryText(String.valueOf(iProgress + m_iMin));
                EventBus.getDefault().post(new SeekBarSettingsProgressChangedEvent(SeekBarSettingsObject.this));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) { }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                EventBus.getDefault().post(new SeekBarSettingsValueChangedEvent(SeekBarSettingsObject.this));
            }
        });
        // Under the title and summary.
        ((LinearLayout) m_tvSummary.getParent()).addView(seekBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return row;
    }

    public static class Builder extends SettingsObject.Builder<Builder> {
        public Builder(String strKey, String strTitle, int iDefault, int iMin, int iMax) {
            super(new SeekBarSettingsObject(), strKey, strTitle);
            SeekBarSettingsObject obj = (SeekBarSettingsObject) m_obj;
            obj.m_iDefault = iDefault;
            obj.m_iMin = iMin;
            obj.m_iMax = iMax;
        }

        public SeekBarSettingsObject build() { return (SeekBarSettingsObject) m_obj; }
    }
}
