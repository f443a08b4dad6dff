/*
 * Gson model of one skate spot from spots.json, keyed by each @SerializedName. It can also build
 * text for sharing the spot.
 */
package net.elbenor.jeff.app.rollerparis.data.spot;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import net.elbenor.jeff.app.rollerparis.R;

public class SpotData {

    // -------------
    // PUBLIC VALUE
    // -------------
    @SerializedName("latitude")
    public float m_fLatitude;

    @SerializedName("longitude")
    public float m_fLongitude;

    @SerializedName("name")
    public String m_strName;

    @SerializedName("type")
    public String m_strType;

    @SerializedName("discipline")
    public String m_strDiscipline;

    @SerializedName("tarif")
    public String m_strTarif;

    /**
     * Keys must match the JSON exactly, spelling included, or the field stays null.
     */
    @SerializedName("adress")
    public String m_strAdress;

    @SerializedName("zipcode")
    public String m_strZipcode;

    @SerializedName("city")
    public String m_strCity;

    @SerializedName("environement")
    public String m_strEnvironement;

    @SerializedName("ligth")
    public String m_strLigth;                 // -- !!! -- misspelled key

    @SerializedName("url")
    public String m_strUrl;

    @SerializedName("comment")
    public String m_strComment;


    // -------------
    // INTERNE DATA
    // -------------
    public float m_fDistance;
    /**
     * Not among the annotated JSON keys. GetSpotDataAsyncTask sets the loading index here, and
     * ComparatorSpot sorts by m_fDistance.
     */
    public int   m_Id;


    // -------------------
    // PUBLIC CONSTRUCTOR
    // -------------------
    public SpotData() {

        // Gson uses this no-arg constructor, so parsed spots also start with distance 0 and id -1.
        // The -1 means not yet indexed.
        m_fDistance = 0.0F;
        m_Id        = -1;
    }


    // ----------------
    // PUBLIC METHODE
    // ----------------
    public String BuildShareInforation(Context currentContext) {

        // Coordinates are joined as float text. For example, 48.85 and 2.35 give query=48.85,2.35.
        String strLatitudeLongitudeGoogle   = "https://www.google.com/maps/search/?api=1&query=" + this.m_fLatitude + "," + this.m_fLongitude;
        // The title template takes the lowercased type and then the name, so m_strType must be
        // non-null. The body follows as discipline, a blank line, address, zip and city, a blank
        // line, and the map link.
        String strShareInformation          = String.format(currentContext.getString(R.string.MsgShareSpotTitle), this.m_strType.toLowerCase(), this.m_strName);
        strShareInformation                 += "\n";
        strShareInformation                 += this.m_strDiscipline;
        strShareInformation                 += "\n\n";
        strShareInformation                 += this.m_strAdress;
        strShareInformation                 += "\n";
        strShareInformation                 += this.m_strZipcode + " " + this.m_strCity;
        strShareInformation                 += "\n\n";
        strShareInformation                 += currentContext.getString(R.string.MsgShareActivityUrlGoogleMap) + " : " + strLatitudeLongitudeGoogle;
        return strShareInformation;
    }
}
