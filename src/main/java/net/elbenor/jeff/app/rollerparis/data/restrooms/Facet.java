/*
 * One name and count pair from the facet data that Gson reads from the restroom response.
 */
package net.elbenor.jeff.app.rollerparis.data.restrooms;

import com.google.gson.annotations.SerializedName;

public class Facet
{
	@SerializedName("name")
	public String m_strName;

	@SerializedName("count")
	public int m_iCount;
}
