/*
 * Gson root for a weather JSON document: units, a block of hourly forecasts, and seven day
 * forecasts.
 */
package net.elbenor.jeff.app.rollerparis.data.weather;

import com.google.gson.annotations.SerializedName;

public class DataWeather {

    // -------------
    // PUBLIC VALUE
    // -------------
    @SerializedName("information")
    public DataWeatherUnit   m_Unit;

    @SerializedName("hour_hour")
    public DataWeatherHours  m_Hours;

    public DataWeatherDay day1;
    public DataWeatherDay day2;
    public DataWeatherDay day3;
    public DataWeatherDay day4;
    public DataWeatherDay day5;
    public DataWeatherDay day6;
    public DataWeatherDay day7;
}
