/*
 * Loads the list of skate spots in the background. It first fetches spots.json over HTTP and, if
 * that yields nothing, falls back to the spots file bundled as a raw resource. Gson parses the
 * JSON into SpotDatas. Each spot is given an index, the per-type counts are worked out, and the
 * list is sorted by zip code. The list and the counts are published to the WarehouseData
 * singleton. The success flag then goes to the INotifyGetSpotDataAsyncTask listener on the UI
 * thread, unless detach() has cleared the listener first.
 */
package net.elbenor.jeff.app.rollerparis.data.spot;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;

public class GetSpotDataAsyncTask extends AsyncTask<Integer,
                                                    Integer,
                                                    Boolean> {

    // ---------
    // INTERNE
    // ---------
    public static final String STR_URL_BASE = "http://www.spots-host.example/appmobile/RollerAParis/Spots/1.0/";

    // ----------
    // ATTRIBUTE
    // ----------
    private Context                         m_currentContext;
    /**
     * Becomes null after detach(), so a finished task then reports to no one.
     */
    private INotifyGetSpotDataAsyncTask     m_notifyGetDatafinish;

    // -------------------
    // PUBLIC CONSTRUCTOR
    // -------------------
    public GetSpotDataAsyncTask(final Context         currentContext,
                                final INotifyGetSpotDataAsyncTask notifyGetDatafinish) {
        m_currentContext     = currentContext;
        m_notifyGetDatafinish = notifyGetDatafinish;
    }

    // ----------------
    // PUBLIC METHODE
    // ----------------
    public void detach() {
        // Passing false lets a running download finish rather than be interrupted. AsyncTask then
        // routes the end to onCancelled, not onPostExecute, and the cleared listener covers the
        // remaining case.
        this.cancel(false);
        m_notifyGetDatafinish = null;
    }

    // --------------------------------
    // PROTECTED OVERRIDE TO ASYNCTASK
    // --------------------------------
    @Override
    protected void onPostExecute(Boolean bResult) {
        // Runs on the UI thread with the value returned by doInBackground.
        if (m_notifyGetDatafinish != null) {
            m_notifyGetDatafinish.GetSpotDataAsyncTaskFinish(bResult);
        }
    }

    @Override
    protected Boolean doInBackground(Integer... integers) {

        SpotDatas spotDatas = null;
        Gson jsonParser = new Gson();

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            // ---------------------
            // Connection to server
            // ---------------------
            URL urlSource = new URL(STR_URL_BASE + "spots.json");
            urlConnection = (HttpURLConnection) urlSource.openConnection();
            // Both limits are 15000 ms. A timeout raises an IOException that is caught below, so
            // the bundled file is used instead.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.connect();

            // --------------------------------------------------------------------------------------
            // If connection is set, parse json file from server and transecte to SpotDatas instance
            // --------------------------------------------------------------------------------------
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){

                // Reached only on HTTP 200. Any other status leaves spotDatas null and triggers
                // the local fallback.
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer json = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Each line gets a newline back because readLine strips it. Whitespace does
                    // not affect the JSON parse.
                    json.append(line+"\n");
                }
                // A malformed body throws from Gson and is caught by the generic handler, which
                // again leaves spotDatas null.
                spotDatas = jsonParser.fromJson(json.toString(), SpotDatas.class);
            }

        } catch(MalformedURLException error) {
            error.printStackTrace();
        } catch(IOException error) {
            error.printStackTrace();
        } catch (Exception error) {
            // Every failure is only logged. The null spotDatas is the signal that the bundled file
            // must be read.
            error.printStackTrace();
        } finally {
            // -------------
            // Close stream
            // -------------
            if(urlConnection != null) {
                // The finally block runs on every path, so the connection and the reader are
                // released even after an exception.
                urlConnection.disconnect();
            }
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch (final IOException error) {
                error.printStackTrace();
            }
        }

        // ----------------------------------------------
        // If server parsing fail, get local spot file
        // ----------------------------------------------
        if (spotDatas == null) {

            // Stays null if the resource cannot be read. Gson returns null for null input, so the
            // task then reports false.
            String jsonStr = null;
            try (InputStream currentFile = m_currentContext.getResources().openRawResource(R.raw.spots)) {
                // ---------------------------
                // It's a local resource file
                // ---------------------------
                int  iSize = currentFile.available();
                // The buffer is sized from available(), and one read() fills it. The bytes are
                // decoded with the platform default charset.
                byte[] buffer = new byte[iSize];
                currentFile.read(buffer);
                jsonStr = new String(buffer);
            } catch (final IOException ex) {
                ex.printStackTrace();
            }

            // ------------------------------
            // Transforme file content to obj
            // ------------------------------
            spotDatas = jsonParser.fromJson(jsonStr, SpotDatas.class);
        }

        // ----------------------------------------------------------------
        // Create Id for each spot data, "Index", and register item to data
        // ----------------------------------------------------------------
        boolean bResult = true;
        // spotDatas is non-null here only if the server or local parse succeeded.
        if (spotDatas != null) {
            // Indexes follow the order in the JSON array and are set before sorting. For example,
            // the third spot in the file gets m_Id 2 and keeps it after the zip-code sort.
            int iPosition = 0;
            for (SpotData SpotData : spotDatas.m_arrSpotData) {
                SpotData.m_Id = iPosition++;
            }

            // ----------------------------
            // Count spots for each type
            // ----------------------------
            WarehouseData.getIntance().m_arrListSpots     = spotDatas.m_arrSpotData;
            // A fresh list replaces the counts from any earlier run.
            WarehouseData.getIntance().m_arrListSpotType  = new ArrayList<>();
            HashMap<String, Integer> arrTypeMap           = new HashMap<>();
            for (final SpotData SpotData : WarehouseData.getIntance().m_arrListSpots) {
                // The first time a type is seen it starts at 0, and then it is incremented. For
                // example, the types Park, Skatepark, Park give Park=2 and Skatepark=1.
                if (arrTypeMap.get(SpotData.m_strType) == null) {
                    arrTypeMap.put(SpotData.m_strType, 0);
                }
                Integer iNbr = arrTypeMap.get(SpotData.m_strType);
                iNbr++;
                arrTypeMap.put(SpotData.m_strType, iNbr);
            }
            for (Map.Entry<String, Integer> currSpotType : arrTypeMap.entrySet()) {
                // The pairs come out in HashMap iteration order, which is unspecified.
                Pair<String, Integer> pair = Pair.create(currSpotType.getKey(), currSpotType.getValue());
                WarehouseData.getIntance().m_arrListSpotType.add(pair);
            }


            // -------------------------
            // Reorder array by zip code
            // -------------------------
            ComparatorSpot comparatorSpot = new ComparatorSpot(ComparatorSpot.EComparatorType.EComparatorZipCode);
            // Sorts in place. The list is the same one as spotDatas.m_arrSpotData, so the m_Id
            // values are left unchanged.
            Collections.sort(WarehouseData.getIntance().m_arrListSpots, comparatorSpot);
            // True whenever parsing produced an object, even one with an empty spot list.
            bResult = true;
        } else {
            bResult = false;
        }
        return bResult;
    }
}
