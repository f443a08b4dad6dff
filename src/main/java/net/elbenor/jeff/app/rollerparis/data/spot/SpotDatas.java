/*
 * Root of spots.json. Gson fills the list from the "spots" array, or leaves it null if that key is
 * absent.
 */
package net.elbenor.jeff.app.rollerparis.data.spot;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SpotDatas {

    // -------------
    // PUBLIC VALUE
    // -------------
    @SerializedName("spots")
    public ArrayList<SpotData> m_arrSpotData;
}
