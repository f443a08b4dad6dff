// Stand-in for EasySettings (no registry serves it): a section title.
package com.hotmail.or_dvir.easysettings.pojos;

public class HeaderSettingsObject extends SettingsObject {

    public static class Builder extends SettingsObject.Builder<Builder> {
        public Builder(String strTitle) {
            super(new HeaderSettingsObject(), null, strTitle);
        }

        public HeaderSettingsObject build() { return (HeaderSettingsObject) m_obj; }
    }
}
