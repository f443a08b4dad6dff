/*
 * Fetches a weather forecast over HTTPS on a background thread, parses the JSON with Gson, and
 * copies the hours, unit and days into the WarehouseData singleton before requesting each icon
 * through CacheStoreImage. The caller builds the task with a Context and a listener, then executes
 * it, and onPostExecute hands the boolean outcome to the listener on the UI thread. detach cancels
 * the task and drops the listener, so a screen that goes away gets no callback, and its task
 * stores nothing if the cancel lands before the storage step. Results are shared through the
 * singleton rather than returned, so readers should wait for the callback.
 */
package net.elbenor.jeff.app.rollerparis.data.weather;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.CacheStoreImage;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;

/**
 * The Boolean result is true only when download, parse, storage and icon requests all finish
 * without a caught exception or a rejected response.
 */
public class GetWeatherDataAsyncTask extends AsyncTask<Integer, Integer,  Boolean> {

	/**
	 * Cleared by detach; onPostExecute checks it before calling, so a detached task reports to
	 * nobody.
	 */
	private INotifyGetWeatherDataAsyncTask m_notifyGetDatafinish;
    /**
     * Read on the worker thread for string resources that build icon URLs, and passed to the image
     * cache; the task holds it for its whole run.
     */
    private Context m_currentContext;

    public GetWeatherDataAsyncTask(Context theContext, INotifyGetWeatherDataAsyncTask notifyGetDatafinish)
    {
        m_currentContext = theContext;
        m_notifyGetDatafinish = notifyGetDatafinish;
    }

    /**
     * cancel(false) only sets the cancelled flag without interrupting the network call, so the
     * download runs on and the isCancelled check after parsing is what stops storage; AsyncTask
     * then calls onCancelled instead of onPostExecute, and clearing the listener also releases the
     * caller's reference.
     */
    public void detach()
    {
        cancel(false);
        m_notifyGetDatafinish = null;
    }

    /**
     * Runs on the UI thread after doInBackground returns, passing false for any caught error or
     * rejected response.
     */
    @Override
    protected void onPostExecute(Boolean result)
    {
        if (null != m_notifyGetDatafinish)
        {
            m_notifyGetDatafinish.GetWeatherDataAsyncTaskFinish(result);
        }
    }

    /**
     * Runs on the worker thread and ignores params; every exit, including the early return, passes
     * through finally so the connection is released.
     */
    @Override
    protected Boolean doInBackground(Integer... params)
    {
        boolean bResult = true;

        HttpsURLConnection conn = null;
        // Fixed request URL; its query parameters are sent exactly as written.
        String strGetThis = "https://api.tutiempo.net/json/?lan=fr&apid=YOUR_API_ID&lid=39720";

        BufferedReader rd = null;

        try
        {
            URL url = new URL(strGetThis);

            conn = (HttpsURLConnection)url.openConnection();
            // Each timeout is 15000 ms, so a dead server fails after about 15 s to connect or 15 s
            // per stalled read instead of hanging the task; a timeout surfaces as an IOException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);

            conn.connect();

            InputStream is = conn.getInputStream();
            // InputStreamReader without a charset decodes with the platform default.
            rd = new BufferedReader(new InputStreamReader(is));

            StringBuffer lineBuffer = new StringBuffer();
            String line;
            // readLine strips line ends, so one newline is put back per line; a three-line body
            // yields a string with a newline after each of its three lines.
            while(( line = rd.readLine()) != null)
            {
                lineBuffer.append(line + "\n");
            }

            String strJsonWeatherData = lineBuffer.toString();


            Gson gson = new Gson();

            // Gson maps the whole document onto DataWeather. Malformed JSON throws a
            // JsonParseException, caught below as a failure.
            DataWeather dataWeather = gson.fromJson(strJsonWeatherData, DataWeather.class);

            // An error answer (invalid key, quota) has no hourly block, and a task detached meanwhile
            // leaves the days to the task of the screen that replaced its own: nothing is stored
            if (null == dataWeather || null == dataWeather.m_Hours || isCancelled())
                return false;


            // Hours and unit replace the singleton's previous values, while the seven days are
            // appended after whatever the day list already holds.
            WarehouseData.getIntance().m_DataWeatherHours = dataWeather.m_Hours;
            WarehouseData.getIntance().m_WeatherUnit = dataWeather.m_Unit;
            // Days are added in order day1 to day7 without a null check, so when the list started
            // empty, index 0 holds day1.
            WarehouseData.getIntance().m_arrListDataWeatherDay.add(dataWeather.day1);
            WarehouseData.getIntance().m_arrListDataWeatherDay.add(dataWeather.day2);
            WarehouseData.getIntance().m_arrListDataWeatherDay.add(dataWeather.day3);
            WarehouseData.getIntance().m_arrListDataWeatherDay.add(dataWeather.day4);
            WarehouseData.getIntance().m_arrListDataWeatherDay.add(dataWeather.day5);
            WarehouseData.getIntance().m_arrListDataWeatherDay.add(dataWeather.day6);
            WarehouseData.getIntance().m_arrListDataWeatherDay.add(dataWeather.day7);


            // Up to 26 hourly slots are appended in slot order, skipping empty ones; a response
            // filling slots 1 to 24 gives 24 entries with no gaps.
            if (null != dataWeather.m_Hours.m_DataWeatherHour_1)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_1);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_2)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_2);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_3)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_3);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_4)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_4);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_5)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_5);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_6)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_6);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_7)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_7);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_8)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_8);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_9)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_9);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_10)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_10);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_11)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_11);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_12)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_12);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_13)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_13);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_14)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_14);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_15)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_15);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_16)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_16);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_17)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_17);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_18)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_18);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_19)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_19);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_20)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_20);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_21)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_21);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_22)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_22);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_23)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_23);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_24)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_24);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_25)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_25);
            }
            if (null != dataWeather.m_Hours.m_DataWeatherHour_26)
            {
                WarehouseData.getIntance().m_arrWeatherHours.add(dataWeather.m_Hours.m_DataWeatherHour_26);
            }

            // dl the icons sun, small sun and moon
            CacheStoreImage.getInstance().getCacheFile(m_currentContext.getString(R.string.UrlSunIcon), m_currentContext);
            CacheStoreImage.getInstance().getCacheFile(m_currentContext.getString(R.string.UrlSunSmallIcon), m_currentContext);
            CacheStoreImage.getInstance().getCacheFile(m_currentContext.getString(R.string.UrlMoonIcon), m_currentContext);

            // dl the icon weather days
            for (DataWeatherDay dataWeatherDay: WarehouseData.getIntance().m_arrListDataWeatherDay)
            {
                // The resource pattern receives the icon code through String.format; the loop
                // walks the whole shared day list, so icons are requested for every day it holds.
                String strIconDay = String.format(m_currentContext.getString(R.string.IconUrlBase),  dataWeatherDay.m_strDescritpionIcon);
                CacheStoreImage.getInstance().getCacheFile(strIconDay, m_currentContext);

                String strIconWindDay = String.format(m_currentContext.getString(R.string.IconUrlWindBase), dataWeatherDay.m_strWindIcon);
                CacheStoreImage.getInstance().getCacheFile(strIconWindDay, m_currentContext);
            }

            // dl the icon weather hours
            for (DataWeatherHour dataWeatherHour: WarehouseData.getIntance().m_arrWeatherHours)
            {
                // Hour icons use the same base pattern as day icons; wind icons are requested for
                // days only.
                String strIconHour = String.format(m_currentContext.getString(R.string.IconUrlBase), dataWeatherHour.m_strIconDescritpion);
                CacheStoreImage.getInstance().getCacheFile(strIconHour, m_currentContext);
            }

        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            // A malformed URL can only come from the constant string above, and it ends as false
            // like any other error.
            bResult = false;
        }
        catch (IOException | JsonParseException e)
        {
            // Network, timeout and parse errors all end as false; data already stored in the
            // singleton before a later step throws stays in place.
            e.printStackTrace();
            bResult = false;
        }
        finally
        {
            if(conn != null)
            {
                // The connection is disconnected before the reader is closed, and both run even
                // after the early return.
                conn.disconnect();
            }

            if (null != rd)
            {
                try
                {
                    // A failure to close is only logged and does not change the result.
                    rd.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // True unless a catch cleared it; the rejected-response case already returned false.
        return bResult;

    }
}
