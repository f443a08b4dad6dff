/*
 * Top-level JSON wrapper whose randonnees array becomes the list of rambles.
 */
package net.elbenor.jeff.app.rollerparis.data.rambles;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RambleDatas
{
	@SerializedName("randonnees")
	public ArrayList<RambleData> m_arrRambleData;
}
