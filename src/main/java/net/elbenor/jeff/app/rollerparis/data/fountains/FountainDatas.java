/*
 * Gson root for the fountain JSON, whose records array becomes the fountain list.
 */
package net.elbenor.jeff.app.rollerparis.data.fountains;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FountainDatas
{
    @SerializedName( value = "records" )
    public ArrayList<FountainData> m_arrFountainData;
}
