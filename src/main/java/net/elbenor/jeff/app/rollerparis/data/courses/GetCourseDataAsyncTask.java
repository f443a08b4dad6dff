/*
 * Loads the course list on a worker thread, first from the web JSON and otherwise from a bundled
 * raw resource. It then publishes the list to the WarehouseData singleton, along with a count of
 * courses per level sorted by level name, and requests any KML files that are not already cached.
 * doInBackground does all the loading and writing, and onPostExecute passes its boolean to the
 * callback on the UI thread. detach cancels the task and clears the callback, so a listener that
 * goes away is no longer notified.
 */
package net.elbenor.jeff.app.rollerparis.data.courses;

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
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.CacheStoreData;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;

public class GetCourseDataAsyncTask extends AsyncTask<Integer, Integer, Boolean>
{
    // Base URL of the course data
    public static final String STR_URL_BASE = "http://www.rollerapp.example/appmobile/RollerAParis/Rambles/1.0/";

    // data
    private Context m_currentContext;

    // interface notify
    private INotifyGetCourseDataAsyncTask m_notifyGetDatafinish;


    public GetCourseDataAsyncTask( Context context , INotifyGetCourseDataAsyncTask notifyCallBack )
    {
        // data
        m_currentContext = context;
        // interface
        m_notifyGetDatafinish = notifyCallBack;
    }


    /**
     * cancel(false) lets a running doInBackground finish instead of interrupting it. AsyncTask
     * then skips onPostExecute for a cancelled task, and the cleared callback guards that path as
     * well.
     */
    public void detach()
    {
        cancel( false );

        // Detach interface
        m_notifyGetDatafinish = null;
    }

    @Override
    protected void onPostExecute( Boolean bResult )
    {
        // On notifie la fin des télées
        if ( m_notifyGetDatafinish != null )
        {
            // bResult is true whenever course data were parsed, from the web or from the raw
            // resource, so it does not tell which source was used.
            m_notifyGetDatafinish.GetCourseDataAsyncTaskFinish( bResult );
        }
    }

    @Override
    protected Boolean doInBackground( Integer... params )
    {
        URL courseDataURL;
        InputStream inputStreamAllData = null;
        HttpURLConnection urlConnectionAllData = null;
        BufferedReader reader = null;
        CourseDatas courseDatas = null;
        Gson gson = new Gson();
        boolean bDataFromLocal = false;
        String strDataCourUrlEndPoint = STR_URL_BASE + "parcours.json";

        try
        {
            // Get All Course data;
            courseDataURL = new URL( strDataCourUrlEndPoint );

            urlConnectionAllData = (HttpURLConnection) courseDataURL.openConnection();
            // Each timeout is 15000 ms. A timeout surfaces as an IOException, which is caught
            // below, and the raw fallback then takes over.
            urlConnectionAllData.setConnectTimeout( 15000 );
            urlConnectionAllData.setReadTimeout( 15000 );
            urlConnectionAllData.connect();

            // OK code 200
            if ( urlConnectionAllData.getResponseCode() == HttpURLConnection.HTTP_OK )
            {
                // Get stream data
                inputStreamAllData = urlConnectionAllData.getInputStream();

                reader = new BufferedReader( new InputStreamReader( inputStreamAllData ) );

                StringBuffer buffer = new StringBuffer();
                String line;

                while ( ( line = reader.readLine() ) != null )
                {
                    // readLine strips line endings, so each line gets a newline back before
                    // joining.
                    buffer.append( line + "\n" );
                }

                String json = buffer.toString();

                // Use Gson
                courseDatas = gson.fromJson( json , CourseDatas.class );
            }

        }
        catch ( MalformedURLException e )
        {
            // Debug
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            // Debug
            e.printStackTrace();
        }
        catch ( Exception e )
        {
            // Debug
            e.printStackTrace();
        }
        finally
        {
            // Close connection
            if ( urlConnectionAllData != null )
            {
                // Runs on every path, including the non-200 one where reader is still null.
                urlConnectionAllData.disconnect();
            }
            if ( reader != null )
            {
                try
                {
                    reader.close();
                }
                catch ( final IOException e )
                {
                    e.printStackTrace();
                }
            }
        }


        // Data not available or problem in data get from WEB, we use the local one (raw resource)
        if ( courseDatas == null)
        {
            // Only a null result falls back. A web document that parses with an empty or missing
            // randonnees array is used as it is.
            String strJsonLocal = null;
            try ( InputStream courseJsonFile = m_currentContext.getResources().openRawResource( R.raw.parcours ) )
            {
                byte[] buffer;
                buffer = new byte[ courseJsonFile.available() ];
                courseJsonFile.read( buffer );
                strJsonLocal = new String( buffer );
            }
            catch ( IOException e )
            {
                // If reading fails, strJsonLocal stays null, Gson returns null for null input, and
                // bResult ends false.
                e.printStackTrace();
            }

            // Convert json to object
            courseDatas = gson.fromJson( strJsonLocal , CourseDatas.class );



            // From local
            bDataFromLocal = true;
        }

        // bResult is false only when neither source produced a parsed object.
        boolean bResult = false;
        if ( courseDatas != null )
        {
            // Cached KML files are kept, offline too, and only the missing ones are downloaded.
            CacheStoreData cacheStoreData = new CacheStoreData( "kml" , STR_URL_BASE , m_currentContext );

            // These writes run on the worker thread and replace the lists that other code reads
            // through the singleton.
            WarehouseData.getIntance().m_arrListCourses = courseDatas.m_arrCourseData;
            WarehouseData.getIntance().m_arrListLevelCourse = new ArrayList<Pair<String, Integer>>();

            // Process Level
            HashMap<String , Integer> hashLevel = new HashMap<String, Integer>();

            for ( CourseData courseData : WarehouseData.getIntance().m_arrListCourses )
            {
                String strLevel = courseData.m_strLevel;
                // The first course of a level seeds 0, and the increment below raises it to 1. For
                // levels B, A, B the map ends as A=1, B=2.
                if ( hashLevel.get( strLevel ) == null )
                {
                    hashLevel.put( strLevel , 0 );
                }
                Integer nbCourse = hashLevel.get( strLevel );
                nbCourse++;
                hashLevel.put( strLevel , nbCourse );

                // KML files are fetched only for web data. With local data the cache is left as
                // it is.
                if ( ! bDataFromLocal )
                {
                    // Store KML, try to process only if load from web
                    if ( ! cacheStoreData.isDataExist( courseData.m_strRawId ) )
                    {
                        // Only ids that isDataExist does not report are requested, so repeated
                        // runs ask only for new files.
                        cacheStoreData.getCacheFile( courseData.m_strRawId );
                    }
                }
            }

            // Process Level
            for ( Map.Entry<String, Integer> levelCourse : hashLevel.entrySet() )
            {
                // Entries come out in HashMap order, which is why the sort below is needed.
                Pair<String, Integer> tupleLevelCourse = Pair.create( levelCourse.getKey() , levelCourse.getValue() );
                WarehouseData.getIntance().m_arrListLevelCourse.add( tupleLevelCourse );
            }

            // Sorts by the level string with String.compareTo, so the order is lexical and
            // case-sensitive, and counts play no part. A=1, B=2 gives [(A,1),(B,2)].
            Collections.sort( WarehouseData.getIntance().m_arrListLevelCourse , new Comparator<Pair<String, Integer>>()
            {
                @Override
                public int compare( Pair<String, Integer> leftPair , Pair<String, Integer> rightPair )
                {
                    return leftPair.first.compareTo( rightPair.first );
                }

            } );

            bResult = true;
        }

        return bResult;
    }
}
