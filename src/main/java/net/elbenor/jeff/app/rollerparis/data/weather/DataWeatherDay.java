/*
 * Gson model of one day's forecast, covering text, temperatures, wind, humidity, and sun and moon
 * times.
 */
package net.elbenor.jeff.app.rollerparis.data.weather;

import com.google.gson.annotations.SerializedName;

public class DataWeatherDay {

    // -------------
    // PUBLIC VALUE
    // -------------
    @SerializedName("date")
    public String m_strDate;
    @SerializedName("text")
    public String m_strDescrpiton;

    @SerializedName("icon")
    public String m_strDescritpionIcon;

    /**
     * Numeric fields stay 0 when the key is missing, which cannot be told apart from a real 0.
     */
    @SerializedName("temperature_max")
    public int    m_iTempMax;
    @SerializedName("temperature_min")
    public int    m_iTempMin;

    @SerializedName("wind")
    public int    m_iWind;
    @SerializedName("icon_wind")
    public String m_strWindIcon;
    @SerializedName("wind_direction")
    public String m_strWindDirection;

    @SerializedName("moon_phases_icon")
    public String m_strMoonPhasesIcon;

    @SerializedName("humidity")
    public int    m_iHumidity;

    /**
     * Times are kept as the raw strings from the JSON, with no parsing.
     */
    @SerializedName("sunrise")
    public String m_strSunrise;

    @SerializedName("sunset")
    public String m_strSunset;
    @SerializedName("moonrise")
    public String m_strMoonrise;
    @SerializedName("moonset")
    public String m_strMoonset;
}
