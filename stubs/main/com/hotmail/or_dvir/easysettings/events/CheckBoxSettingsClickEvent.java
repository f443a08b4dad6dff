// Stand-in for EasySettings (no registry serves it): check box event (the app has no check box).
package com.hotmail.or_dvir.easysettings.events;

import com.hotmail.or_dvir.easysettings.pojos.SettingsObject;

public class CheckBoxSettingsClickEvent {
    private final SettingsObject m_clickedSettingsObj;

    public CheckBoxSettingsClickEvent(SettingsObject clickedSettingsObj) { m_clickedSettingsObj = clickedSettingsObj; }
    public SettingsObject getClickedSettingsObj() { return m_clickedSettingsObj; }
}
