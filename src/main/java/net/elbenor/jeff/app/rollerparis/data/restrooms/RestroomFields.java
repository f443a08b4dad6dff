/*
 * Restroom record fields mapped by Gson; geo_point_2d keeps its JSON name and holds a coordinate
 * pair read through the WarehouseData index constants.
 */
package net.elbenor.jeff.app.rollerparis.data.restrooms;

import com.google.gson.annotations.SerializedName;

public class RestroomFields
{
	@SerializedName("adresse")
	public String m_strAdresse;

	@SerializedName("arrondissement")
	public String m_strArrondissement;

	@SerializedName("horaire")
	public String m_strHoraire;

	@SerializedName("type")
	public String m_strType;

	public float[] geo_point_2d;
}
