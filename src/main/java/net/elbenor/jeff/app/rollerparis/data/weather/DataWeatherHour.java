/*
 * Gson model of a single hourly forecast entry. Date and hour are raw strings, and temperature and
 * wind are integers.
 */
package net.elbenor.jeff.app.rollerparis.data.weather;

import com.google.gson.annotations.SerializedName;

public class DataWeatherHour {

    // -------------
    // PUBLIC VALUE
    // -------------
    @SerializedName("date")
    public String m_strDate;
    @SerializedName("hour_data")
    public String m_strHour;
    @SerializedName("text")
    public String m_strDescrpiton;

    @SerializedName("icon")
    public String m_strIconDescritpion;

    @SerializedName("temperature")
    public int    m_iTemperature;

    @SerializedName("wind")
    public int    m_iWind;
    @SerializedName("wind_direction")
    public String m_strWindDirection;
}
