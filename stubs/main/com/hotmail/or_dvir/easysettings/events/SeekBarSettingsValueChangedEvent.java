// Stand-in for EasySettings (no registry serves it): posted when a seek bar is released.
package com.hotmail.or_dvir.easysettings.events;

import com.hotmail.or_dvir.easysettings.pojos.SettingsObject;

public class SeekBarSettingsValueChangedEvent {
    private final SettingsObject m_clickedSettingsObj;

    public SeekBarSettingsValueChangedEvent(SettingsObject clickedSettingsObj) { m_clickedSettingsObj = clickedSettingsObj; }
    public SettingsObject getClickedSettingsObj() { return m_clickedSettingsObj; }
}
