/*
 * Lists the daily forecast from WarehouseData.m_arrListDataWeatherDay. The list and its size are
 * read from the singleton on every call, but the unit object is taken once in the constructor.
 * Each row shows a date turned from yyyy-MM-dd into a longer form, the condition, min and max
 * temperature, wind, and icons that CacheStoreImage returns for URLs built from string resources.
 * A detail block with wind direction and sun and moon times opens or closes when the row is
 * tapped. Binding always closes it again, because a holder can be reused for another day.
 */
package net.elbenor.jeff.app.rollerparis.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.CacheStoreImage;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.weather.DataWeatherDay;
import net.elbenor.jeff.app.rollerparis.data.weather.DataWeatherUnit;

public class RecyclerViewAdapterWeatherDay extends RecyclerView.Adapter<RecyclerViewAdapterWeatherDay.ViewHolder> {


    private Context m_context;
    private LayoutInflater mInflater;
    /**
     * Taken once here; if WarehouseData later points m_WeatherUnit at another object, this adapter
     * keeps showing the old units until it is rebuilt.
     */
    private DataWeatherUnit m_WeatherUnit;

    public RecyclerViewAdapterWeatherDay(Context context) {

        m_context = context;
        this.mInflater = LayoutInflater.from(m_context);
        m_WeatherUnit = WarehouseData.getIntance().m_WeatherUnit;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycleview_row_weather_day, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Handles a list that shrank after getItemCount was read; the holder is then left with
        // whatever it last showed.
        if(position >= WarehouseData.getIntance().m_arrListDataWeatherDay.size())
            return;

        DataWeatherDay dateWeatherDay = WarehouseData.getIntance().m_arrListDataWeatherDay.get(position);

        // Rows are recycled: each day starts collapsed.
        holder.m_llDetailsDay.setVisibility(View.GONE);
        holder.m_viewSeperation.setVisibility(View.GONE);
        holder.m_tvWindSpeed.setVisibility(View.VISIBLE);

        // If parsing fails, the raw date string is shown unchanged.
        String strDate = dateWeatherDay.m_strDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = sdf.parse(dateWeatherDay.m_strDate);
            // Full day name, two-digit day and full month name, in the device's default locale.
            sdf = new SimpleDateFormat("EEEE dd MMMM");
            strDate = sdf.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.m_tvDate.setText(strDate);
        holder.m_tvCondition.setText(dateWeatherDay.m_strDescrpiton);
        
        // The TemperatureMinMax resource must take its arguments in this order: minimum, maximum,
        // then unit.
        String strTempMinMax = String.format(m_context.getString(R.string.TemperatureMinMax),
                dateWeatherDay.m_iTempMin, dateWeatherDay.m_iTempMax, m_WeatherUnit.m_strTemperatureUnit);

        holder.m_tvTempMinMax.setText(strTempMinMax);

        String strWindSpeed = String.format(m_context.getString(R.string.WindSpeed),
                dateWeatherDay.m_iWind, m_WeatherUnit.m_strWindUnit);

        holder.m_tvWindSpeed.setText(strWindSpeed);

        // The day's icon code is put into the IconUrlBase template to build the key that is looked
        // up in the image cache.
        String strUrlCondition = String.format(m_context.getString(R.string.IconUrlBase),
                dateWeatherDay.m_strDescritpionIcon);

        // The cache may return null when the image is not ready; the view is then cleared, as
        // rows are recycled.
        Bitmap bitmapIconCondition = CacheStoreImage.getInstance().getImage(strUrlCondition, m_context);

        if(bitmapIconCondition != null)
            holder.m_ivCondition.setImageBitmap(bitmapIconCondition);
        else
            holder.m_ivCondition.setImageDrawable(null);


        // The same wind text goes to a second view in the detail block, because m_tvWindSpeed is
        // hidden while the block is open.
        strWindSpeed = String.format(m_context.getString(R.string.WindSpeed),
                dateWeatherDay.m_iWind, m_WeatherUnit.m_strWindUnit);

        holder.m_tvWindSpeed2.setText(strWindSpeed);

        String strWindDirection = String.format(m_context.getString(R.string.WindDirection),
                dateWeatherDay.m_strWindDirection);

        holder.m_tvWindDirection.setText(strWindDirection);


        String strIconWind = String.format(m_context.getString(R.string.IconUrlWindBase),
                dateWeatherDay.m_strWindIcon);

        Bitmap bitmapIconWind = CacheStoreImage.getInstance().getImage(strIconWind, m_context);

        if(bitmapIconWind != null)
            holder.m_ivWindDirection.setImageBitmap(bitmapIconWind);
        else
            holder.m_ivWindDirection.setImageDrawable(null);


        String strSunriseHours = String.format(m_context.getString(R.string.SunriseHour),
                dateWeatherDay.m_strSunrise);
        holder.m_tvSunriseHours.setText(strSunriseHours);


        String strSunsetHours = String.format(m_context.getString(R.string.SunsetHour),
                dateWeatherDay.m_strSunset);
        holder.m_tvSunsetHours.setText(strSunsetHours);

        // The sun icon URL is the same for every row; when the cache returns null, the view keeps
        // its current image.
        Bitmap bitmapIconSun = CacheStoreImage.getInstance().getImage(m_context.getString(R.string.UrlSunIcon), m_context);

        if(bitmapIconSun != null)
            holder.m_ivSun.setImageBitmap(bitmapIconSun);


        // Moonrise and moonset use the SunriseHour and SunsetHour templates.
        String strMoonriseHours = String.format(m_context.getString(R.string.SunriseHour),
                dateWeatherDay.m_strMoonrise);
        holder.m_tvMoonriseHours.setText(strMoonriseHours);


        String strMoonsetHours = String.format(m_context.getString(R.string.SunsetHour),
                dateWeatherDay.m_strMoonset);
        holder.m_tvMoonsetHours.setText(strMoonsetHours);


        Bitmap bitmapIconMoon = CacheStoreImage.getInstance().getImage(m_context.getString(R.string.UrlMoonIcon), m_context);

        if(bitmapIconMoon != null)
            holder.m_ivMoon.setImageBitmap(bitmapIconMoon);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Read from the singleton on each call, so the count follows the shared list as it is at
        // that moment.
        return WarehouseData.getIntance().m_arrListDataWeatherDay.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView m_tvDate;
        TextView m_tvTempMinMax;
        TextView m_tvCondition;
        TextView m_tvWindSpeed;
        TextView m_tvWindDirection;
        TextView m_tvWindSpeed2;
        TextView m_tvSunriseHours;
        TextView m_tvSunsetHours;
        TextView m_tvMoonriseHours;
        TextView m_tvMoonsetHours;
        LinearLayout m_llDetailsDay;
        LinearLayout m_llRowWeartherOneDay;
        ImageView m_ivCondition;
        ImageView m_ivSun;
        ImageView m_ivMoon;
        ImageView m_ivWindDirection;


        /**
         * Shown only while the details are open, and hidden together with them.
         */
        View m_viewSeperation;

        public ViewHolder(View view) {
            super(view);
            m_tvDate = view.findViewById(R.id.tvDate);
            m_tvCondition = view.findViewById(R.id.tvCondition);
            m_tvTempMinMax = view.findViewById(R.id.tvTemperatureMinMax);
            m_viewSeperation = view.findViewById(R.id.separationWind);
            m_tvWindSpeed = view.findViewById(R.id.tvWindSpeed);
            m_ivCondition = view.findViewById(R.id.imgWeather);

            m_tvWindSpeed2 = view.findViewById(R.id.tvWindSpeed2);
            m_tvWindDirection = view.findViewById(R.id.tvWindDirection);
            m_ivWindDirection = view.findViewById(R.id.imgWindDirection);
            m_tvSunriseHours = view.findViewById(R.id.tvSunriseHours);
            m_tvSunsetHours = view.findViewById(R.id.tvSunsetHours);
            m_ivSun = view.findViewById(R.id.imgSun);
            m_tvMoonriseHours = view.findViewById(R.id.tvMoonriseHours);
            m_tvMoonsetHours = view.findViewById(R.id.tvMoonsetHours);
            m_ivMoon = view.findViewById(R.id.imgMoon);
            m_llDetailsDay = view.findViewById(R.id.llDetailsDay);

            m_llRowWeartherOneDay = view.findViewById(R.id.llRowWeartheOneDay);
            // Only the whole row layout listens for taps; the views inside it do not.
            m_llRowWeartherOneDay.setOnClickListener(this);
        }


        // toggles the details of the day
        @Override
        public void onClick(View view) {

            // isShown is true only when the block and all its ancestors are visible. The toggle
            // changes only this holder's views, so scrolling the row away and back closes the
            // block again.
            if(m_llDetailsDay.isShown())
            {
                m_llDetailsDay.setVisibility(View.GONE);
                m_viewSeperation.setVisibility(View.GONE);
                m_tvWindSpeed.setVisibility(View.VISIBLE);
            }
            else
            {
                m_llDetailsDay.setVisibility(View.VISIBLE);
                m_viewSeperation.setVisibility(View.VISIBLE);
                m_tvWindSpeed.setVisibility(View.GONE);
            }
        }
    }
}
