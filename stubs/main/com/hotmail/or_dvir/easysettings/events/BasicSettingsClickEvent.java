// Stand-in for EasySettings (no registry serves it): posted when a basic row is clicked.
package com.hotmail.or_dvir.easysettings.events;

import com.hotmail.or_dvir.easysettings.pojos.SettingsObject;

public class BasicSettingsClickEvent {
    private final SettingsObject m_clickedSettingsObj;

    public BasicSettingsClickEvent(SettingsObject clickedSettingsObj) { m_clickedSettingsObj = clickedSettingsObj; }
    public SettingsObject getClickedSettingsObj() { return m_clickedSettingsObj; }
}
