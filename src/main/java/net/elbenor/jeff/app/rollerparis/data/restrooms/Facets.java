/*
 * A named facet group and its list of Facet entries, as Gson reads them from the facet_groups of
 * the restroom response.
 */
package net.elbenor.jeff.app.rollerparis.data.restrooms;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Facets
{
	@SerializedName("name")
	public String m_strName;

	@SerializedName("facets")
	public ArrayList<Facet> m_arrFacet;
}
