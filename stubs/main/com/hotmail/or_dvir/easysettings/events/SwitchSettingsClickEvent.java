// Stand-in for EasySettings (no registry serves it): posted when a switch changes.
package com.hotmail.or_dvir.easysettings.events;

import com.hotmail.or_dvir.easysettings.pojos.SettingsObject;

public class SwitchSettingsClickEvent {
    private final SettingsObject m_clickedSettingsObj;

    public SwitchSettingsClickEvent(SettingsObject clickedSettingsObj) { m_clickedSettingsObj = clickedSettingsObj; }
    public SettingsObject getClickedSettingsObj() { return m_clickedSettingsObj; }
}
