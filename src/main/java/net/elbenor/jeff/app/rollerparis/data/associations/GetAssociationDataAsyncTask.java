/*
 * Loads the associations list on a background thread: doInBackground first downloads
 * associations.json from STR_URL_BASE and, if that yields no list, parses the copy bundled as
 * R.raw.associations. A parsed list has its icon URLs passed to CacheStoreImage, is stored in the
 * WarehouseData singleton and is sorted there by name. onPostExecute then hands the true/false
 * outcome to the listener given to the constructor, unless detach has cleared it first.
 */
package net.elbenor.jeff.app.rollerparis.data.associations;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.CacheStoreImage;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;

//-------------------------------------------------------------
/**
 * Get the list of association
 *
 */
public class GetAssociationDataAsyncTask extends AsyncTask< Integer, Integer, Boolean>
    {
    // members
    private Context                                     m_currentContext;
    /**
     * Base folder of the remote data; doInBackground appends associations.json to it.
     */
    static public final String STR_URL_BASE = "http://www.rollerapp.example/appmobile/RollerAParis/Associations/1.0/";

    private INotifyGetAssocaitionDataAsyncTask          m_notifyGetDatafinish;  /// listener notified when the data are ready


    //-------------------------------------------------------------
    public GetAssociationDataAsyncTask( Context applicationcontext, INotifyGetAssocaitionDataAsyncTask notifyGetDatafinish)
        {
        // Kept for the background work: it opens the bundled fallback resource and is passed to
        // the image cache.
        m_currentContext = applicationcontext;
        m_notifyGetDatafinish = notifyGetDatafinish;
        }

    //-------------------------------------------------------------
    public void detach()
        {
        // cancel(false) does not interrupt a running download, but AsyncTask then calls
        // onCancelled instead of onPostExecute; clearing the listener as well means onPostExecute,
        // if reached, notifies nobody.
        cancel(false);
        m_notifyGetDatafinish =null;
        }

    //-------------------------------------------------------------
    @Override
    protected void onPostExecute(Boolean result )
        {
        // Runs on the main thread; result is true only when a list was parsed and stored.
        if ( m_notifyGetDatafinish != null)
            {
            m_notifyGetDatafinish.GetAssociationDataAsyncTaskFinish(result);
            }
        }


    //-------------------------------------------------------------
    @Override
    protected Boolean doInBackground( Integer... params)
        {
        Boolean fReturn = false;
        AssociationDatas m_associationsDatas = null;


        // get the list of all the associations
        Gson gson = new Gson();
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try
            {
            URL url = new URL( STR_URL_BASE + "associations.json");

            urlConnection = (HttpURLConnection)url.openConnection();
            // Both timeouts are 15000 ms, so an unreachable server fails within about 15 s per
            // phase and the bundled data takes over.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.connect();
            // Any status other than 200 leaves m_associationsDatas null, which sends control to
            // the bundled copy below.
            if ( urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK )
                {
                InputStream inputStream = urlConnection.getInputStream();

                if ( inputStream !=null)
                    {
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuffer buffer = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null )
                        {
                        // Lines are rejoined with newlines because readLine strips them; Gson
                        // ignores that whitespace.
                        buffer.append( line+"\n");
                        }

                    m_associationsDatas = gson.fromJson(buffer.toString(), AssociationDatas.class);
                    }
                }
            }
        catch(MalformedURLException e)
            {
            e.printStackTrace();
            }
        catch (IOException e)
            {
            e.printStackTrace();
            }
        catch(Exception e)
            {
            // Every failure, including a Gson parse error, is only logged, so the fallback below
            // still runs.
            e.printStackTrace();
            }
        finally
            {
            if ( urlConnection != null)
                {
                urlConnection.disconnect();
                }

            if ( reader!= null)
                {
                try
                    {
                    reader.close();
                    }
                catch (IOException e)
                    {
                    e.printStackTrace();
                    }
                }
            }// try to obtain a valide list


        // no valide connection, for instance, no data, no network, then, take some defaut data
        if ( m_associationsDatas == null)
            {
            // call internal data
            String json = null;
            // Fallback: reads the whole bundled JSON in one pass, sized with available(), and
            // closes the stream through try-with-resources.
            try ( InputStream inputStream = m_currentContext.getResources().openRawResource(R.raw.associations))
                {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                json = new String(buffer);
                }
            catch (IOException ex)
                {
                ex.printStackTrace();
                }

            // If reading failed, json stays null and Gson returns null for a null input, so
            // fReturn stays false.
            m_associationsDatas = gson.fromJson(json, AssociationDatas.class);
            }

        if ( m_associationsDatas!= null)
            {
            for ( AssociationData associationData : m_associationsDatas.m_arrAssociationData )
                {
                // Each non-empty icon URL is handed to CacheStoreImage during this background
                // pass; empty ones are skipped.
                if ( !associationData.m_strUrlIcon.isEmpty())
                    {
                    CacheStoreImage.getInstance().getCacheFile(associationData.m_strUrlIcon, m_currentContext);
                    }
                }

            // The shared list is replaced, not merged, so readers of WarehouseData see only the
            // latest load.
            WarehouseData.getIntance().m_arrAssociationData = m_associationsDatas.m_arrAssociationData;


            // Sorts the shared list in place by name, ignoring case, so "abc" and "Abd" come out
            // as abc, Abd.
            Collections.sort(WarehouseData.getIntance().m_arrAssociationData, new Comparator<AssociationData>()
                {
                @Override
                public int compare( AssociationData one, AssociationData another)
                    {
                    return (one.m_strName.compareToIgnoreCase( another.m_strName));
                    }
                });

            fReturn = true;
            }



        return fReturn;
        }




    }// end of the class
