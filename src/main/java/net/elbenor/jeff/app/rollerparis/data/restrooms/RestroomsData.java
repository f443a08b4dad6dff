/*
 * Wraps the fields of one restroom record together with a distance and an id that the app sets
 * itself, and formats the record as shareable text.
 */
package net.elbenor.jeff.app.rollerparis.data.restrooms;

import android.content.Context;

import net.elbenor.jeff.app.rollerparis.data.WarehouseData;

public class RestroomsData
{
	public RestroomFields fields;

	// Not in json data
	public float m_fDistance;

	// Not in json data
	public int m_iId;

	/**
	 * An id of -1 marks a record that the loading task has not yet numbered; the distance starts
	 * at 0.
	 */
	public RestroomsData()
	{
		m_fDistance = 0f;
		m_iId = -1;
	}

	/**
	 * Builds the title, type, address, postal code line, opening hours and a Google Maps search
	 * URL from the coordinate pair. fields.m_strAdresse must be non-null. The postal code line is
	 * skipped when the code is missing or empty. When the hours are absent or equal the localized
	 * MsgOpenHoursSeeEquipementFile text, the not-available message is shown instead.
	 */
	public String BuildShareInforation(Context p_context)
	{
		String strUrl;
		String strData;

		strUrl = "https://www.google.com/maps/search/?api=1&query=" + fields.geo_point_2d[WarehouseData.LATITUDE_INDEX] + "," + fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX];

		strData = p_context.getString(net.elbenor.jeff.app.rollerparis.R.string.MsgShareRestroomTitle) + "\n\n";

		strData += p_context.getString(net.elbenor.jeff.app.rollerparis.R.string.MsgShareActivityType) + " : " + fields.m_strType + "\n\n";

		if(!fields.m_strAdresse.isEmpty())
			strData += fields.m_strAdresse + "\n";

		if(fields.m_strArrondissement != null && !fields.m_strArrondissement.isEmpty())
			strData += fields.m_strArrondissement + " Paris" + "\n";

		strData += p_context.getString(net.elbenor.jeff.app.rollerparis.R.string.MsgOpenHours) + ": ";
		if(fields.m_strHoraire != null)
		{
			if(fields.m_strHoraire.compareTo(p_context.getString(net.elbenor.jeff.app.rollerparis.R.string.MsgOpenHoursSeeEquipementFile)) == 0)
			{
				strData += p_context.getString(net.elbenor.jeff.app.rollerparis.R.string.MsgOpenHoursNotAvailable);
			}
			else
			{
				strData += fields.m_strHoraire;
			}
		}
		else
		{
			strData += p_context.getString(net.elbenor.jeff.app.rollerparis.R.string.MsgOpenHoursNotAvailable);
		}

		strData += "\n\n";
		strData += p_context.getString(net.elbenor.jeff.app.rollerparis.R.string.MsgShareActivityUrlGoogleMap) + " : " + strUrl;

		return strData;
	}
}
