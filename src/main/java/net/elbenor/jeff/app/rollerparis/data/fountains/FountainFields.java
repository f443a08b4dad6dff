/*
 * Holds the fields of one fountain record as read by Gson. The zip code is filled in later by the
 * loading task.
 */
package net.elbenor.jeff.app.rollerparis.data.fountains;

import com.google.gson.annotations.SerializedName;

public class FountainFields
{
    @SerializedName( value = "commune" )
    public String m_strCommune;

    @SerializedName( value = "voie" )
    public String m_strVoie;
    @SerializedName( value = "no_voirie_pair" )
    public String m_strNoVoiePair;

    @SerializedName( value = "no_voirie_impair" )
    public String m_strNoVoieImpair;

    /**
     * These have no annotation, so Gson matches them by field name. The coordinates are read at
     * the index constants in WarehouseData.
     */
    public float[] geo_point_2d;
    public String modele = "";


    // Not Server Sent

    // Zipcode
    public int m_iZipCode = 0;
}
