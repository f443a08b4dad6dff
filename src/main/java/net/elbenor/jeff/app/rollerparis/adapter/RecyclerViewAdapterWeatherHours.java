/*
 * Lists the hourly forecast from WarehouseData.m_arrWeatherHours with the singleton's weather
 * units. Both references are taken in the constructor, so changes made to that same list object
 * show up here, but a list that replaces it in the singleton does not. Each row shows the weekday
 * and the hour, a condition icon from CacheStoreImage, the temperature with the description, and
 * the wind speed. Rows have no click handling.
 */
package net.elbenor.jeff.app.rollerparis.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.CacheStoreImage;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.weather.DataWeatherHour;
import net.elbenor.jeff.app.rollerparis.data.weather.DataWeatherUnit;

public class RecyclerViewAdapterWeatherHours extends RecyclerView.Adapter<RecyclerViewAdapterWeatherHours.ViewHolder> {

    /**
     * Shared with WarehouseData, not copied; getItemCount and binding both read this one
     * reference.
     */
    private ArrayList<DataWeatherHour> m_arrWeatherHours;
    private Context m_context;
    private LayoutInflater mInflater;
    private DataWeatherUnit m_WeatherUnit;

    public RecyclerViewAdapterWeatherHours(Context context) {
        
        m_context = context;
        this.mInflater = LayoutInflater.from(m_context);
        m_arrWeatherHours = WarehouseData.getIntance().m_arrWeatherHours;
        m_WeatherUnit = WarehouseData.getIntance().m_WeatherUnit;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycleview_row_weather_hour, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Handles a list that shrank after getItemCount was read; the holder keeps its previous
        // content.
        if(position >= m_arrWeatherHours.size())
            return;

        DataWeatherHour weatherHour = m_arrWeatherHours.get(position);

        // If the date cannot be parsed, only the raw hour string is shown.
        String strHour = weatherHour.m_strHour;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = sdf.parse(weatherHour.m_strDate);
            // Full weekday name in the default locale followed by the hour string, so an hour of
            // "14:00" gives the weekday, a space, then "14:00".
            sdf = new SimpleDateFormat("EEEE");
            strHour = sdf.format(date);
            strHour += " " + weatherHour.m_strHour;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.m_tvHour.setText(strHour);

        // The hour's icon code is put into the IconUrlBase template to build the key that is
        // looked up in the image cache.
        String strUrlCondition = String.format(m_context.getString(R.string.IconUrlBase), weatherHour.m_strIconDescritpion);

        Bitmap bitmapIconCondition = CacheStoreImage.getInstance().getImage(strUrlCondition, m_context);

        // When the cache has no image, the recycled view is cleared.
        if(bitmapIconCondition != null)
            holder.m_ivCondition.setImageBitmap(bitmapIconCondition);
        else
            holder.m_ivCondition.setImageDrawable(null);


        // The TemperatureAndCondition resource must take temperature, unit, then description in
        // this order.
        String strConditionTemperature = String.format(m_context.getString(R.string.TemperatureAndCondition),
                weatherHour.m_iTemperature, m_WeatherUnit.m_strTemperatureUnit, weatherHour.m_strDescrpiton);

        holder.m_tvConditionAndTemperature.setText(strConditionTemperature);

        String strWindSpeed = String.format(m_context.getString(R.string.WindSpeed),
                weatherHour.m_iWind, m_WeatherUnit.m_strWindUnit);

        holder.m_tvWind.setText(strWindSpeed);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return m_arrWeatherHours.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView m_tvHour;
        TextView m_tvConditionAndTemperature;
        TextView m_tvWind;
        ImageView m_ivCondition;


        public ViewHolder(View view) {
            super(view);
            m_tvConditionAndTemperature = view.findViewById(R.id.tvConditionAndTemperature);
            m_tvHour = view.findViewById(R.id.tvHour);
            m_tvWind = view.findViewById(R.id.tvWind);
            m_ivCondition = view.findViewById(R.id.imgWeather);
        }
    }
}
