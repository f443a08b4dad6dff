/*
 * Top-level restroom API response: Gson reads records into the restroom list and facet_groups into
 * the facet groups.
 */
package net.elbenor.jeff.app.rollerparis.data.restrooms;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RestroomsDatas
{
	@SerializedName("records")
	public ArrayList<RestroomsData> m_arrRestrommsData;

	@SerializedName("facet_groups")
	public ArrayList<Facets> m_arrFacets;
}
