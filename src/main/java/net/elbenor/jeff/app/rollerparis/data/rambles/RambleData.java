/*
 * Holds one ramble as Gson maps it from a JSON record, and formats it as shareable text with a map
 * search link.
 */
package net.elbenor.jeff.app.rollerparis.data.rambles;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class RambleData
{
	@SerializedName("name")
	public String m_strName;

	@SerializedName("latitude")
	public float m_fLatitude;

	@SerializedName("longitude")
	public float m_fLongitude;

	@SerializedName("where")
	public String m_strWhere;

	@SerializedName("when")
	public String m_strWhen;

	@SerializedName("departHours")
	public String m_strDepartHours;

	@SerializedName("duration")
	public String m_strDuration;

	@SerializedName("rythm")
	public String m_strRythm;

	@SerializedName("cadence")
	public String m_strCadence;

	@SerializedName("rythmIndice")
	public int m_iRythmIndice;

	@SerializedName("type")
	public String m_strType;

	@SerializedName("pause")
	public String m_strPause;

	@SerializedName("riderNumber")
	public String m_strRiderNumber;

	@SerializedName("facebook")
	public String m_strFacebookUrl;

	@SerializedName("url")
	public String m_strUrl;

	/**
	 * Fills the localized MsgShareRambleData format with seven fields, lowercasing the rhythm, day
	 * and type, then appends a blank line, the map label and a Google Maps search URL. For
	 * example, coordinates 48.85 and 2.35 give query=48.85,2.35. m_strRythm, m_strWhen and
	 * m_strType must be non-null because they are lowercased.
	 */
	public String BuildShareInforation(Context p_context)
	{
		String strUrl;
		strUrl = "https://www.google.com/maps/search/?api=1&query=" + m_fLatitude + "," + m_fLongitude;
		String strData;
		strData = String.format(p_context.getString(net.elbenor.jeff.app.rollerparis.R.string.MsgShareRambleData),
				m_strName, m_strRythm.toLowerCase(), m_strWhen.toLowerCase(), m_strWhere, m_strDepartHours, m_strDuration, m_strType.toLowerCase());
		strData += "\n\n";
		strData += p_context.getString(net.elbenor.jeff.app.rollerparis.R.string.MsgShareActivityUrlGoogleMap);
		strData += strUrl;

		return strData;
	}
}
