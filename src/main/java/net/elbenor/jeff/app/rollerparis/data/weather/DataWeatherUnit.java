/*
 * Gson model of the unit labels for temperature, wind, pressure and humidity, kept as plain
 * strings.
 */
package net.elbenor.jeff.app.rollerparis.data.weather;

import com.google.gson.annotations.SerializedName;

public class DataWeatherUnit {

    // -------------
    // PUBLIC VALUE
    // -------------
    @SerializedName("temperature")
    public String m_strTemperatureUnit;

    @SerializedName("wind")
    public String m_strWindUnit;

    @SerializedName("pressure")
    public String m_strPressureUnit;

    @SerializedName("humidity")
    public String m_strHumidityUnit;
}
