// Stand-in for EasySettings (no registry serves it): base of the settings rows.
package com.hotmail.or_dvir.easysettings.pojos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class SettingsObject {
    protected String m_strKey;
    protected String m_strTitle;
    protected String m_strSummary;
    protected int m_iIconId;
    protected boolean m_bUseValueAsSummary;
    protected boolean m_bDivider;
    protected TextView m_tvSummary;

    public String getKey() { return m_strKey; }

    // Writes the default value; called only when the key is not stored yet.
    protected void writeDefault(SharedPreferences.Editor editor) { }

    // The plain row: a header's, with no summary.
    protected LinearLayout createRow(Context context, SharedPreferences prefs) {
        return createBaseRow(context, null);
    }

    // Icon, then title over summary; the row is tagged with its key so it can be found.
    protected LinearLayout createBaseRow(Context context, String strSummary) {
        int iPadding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setTag(m_strKey);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(iPadding, iPadding, iPadding, iPadding);
        if (m_iIconId != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(m_iIconId);
            icon.setPadding(0, 0, iPadding, 0);
            row.addView(icon);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(m_strTitle);
        title.setTypeface(null, Typeface.BOLD);
        texts.addView(title);
        m_tvSummary = new TextView(context);
        setSummaryText(strSummary);
        texts.addView(m_tvSummary);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return row;
    }

    // Shows the stored value when asked to, else the fixed summary.
    protected void setSummaryText(String strValue) {
        String strText = m_bUseValueAsSummary ? strValue : m_strSummary;
        m_tvSummary.setText(strText);
        m_tvSummary.setVisibility(strText == null || strText.isEmpty() ? TextView.GONE : TextView.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        protected final SettingsObject m_obj;

        protected Builder(SettingsObject obj, String strKey, String strTitle) {
            m_obj = obj;
            obj.m_strKey = strKey;
            obj.m_strTitle = strTitle;
        }

        public B setSummary(String strSummary) { m_obj.m_strSummary = strSummary; return (B) this; }
        public B setIcon(int iIconId) { m_obj.m_iIconId = iIconId; return (B) this; }
        public B setUseValueAsSummary() { m_obj.m_bUseValueAsSummary = true; return (B) this; }
        /**
         * The flag is only stored and no row here draws a divider, unlike EasySettings, which adds
         * a line under the item.
         */
        public B addDivider() { m_obj.m_bDivider = true; return (B) this; }
    }
}
