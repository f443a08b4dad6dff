/*
 * Loads drinking fountains on a worker thread from a web search API, falling back to a bundled raw
 * JSON. It keeps only records whose commune contains PARIS, derives a zip code and a reformatted
 * street name for each, numbers them, and stores them sorted by zip code in the WarehouseData
 * singleton. onPostExecute passes the result to the callback on the UI thread, unless detach has
 * cancelled the task and cleared the callback.
 */
package net.elbenor.jeff.app.rollerparis.data.fountains;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;

public class GetFountainDataAsyncTask extends AsyncTask<Integer, Integer, Boolean>
{

    // Data
    private Context m_currentContext;

    // Interface to notify the end
    private INotifyGetFountainDataAsyncTask m_notifyGetDatafinish;


    public GetFountainDataAsyncTask( Context context , INotifyGetFountainDataAsyncTask notifyCallBack )
    {
        // data
        m_currentContext = context;

        // interface
        m_notifyGetDatafinish = notifyCallBack;
    }

    /**
     * cancel(false) lets a running load finish, and clearing the callback keeps a finished run
     * from reaching a listener that has gone away.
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
            // bResult says only that some JSON parsed, from the web or from the raw file.
            m_notifyGetDatafinish.GetFountainDataAsyncTaskFinish( bResult );
        }
    }

    @Override
    protected Boolean doInBackground( Integer... ids )
    {
        String strDataFountainUrlEndPoint = "https://opendata.paris.fr/api/records/1.0/search/?dataset=fontaines-a-boire&rows=2000&&refine.dispo=OUI";

        URL fountainDataURL;
        InputStream inputStreamFountain = null;
        HttpURLConnection urlConnectionFountain = null;
        BufferedReader reader = null;
        FountainDatas fountainDatas = null;
        Gson gson = new Gson();

        try
        {
            fountainDataURL = new URL( strDataFountainUrlEndPoint );

            urlConnectionFountain = (HttpURLConnection) fountainDataURL.openConnection();
            // Each timeout is 15000 ms. A timeout raises an IOException that sends control to the
            // raw fallback.
            urlConnectionFountain.setConnectTimeout( 15000 );
            urlConnectionFountain.setReadTimeout( 15000 );
            urlConnectionFountain.connect();

            // Open stream Fountain
            inputStreamFountain = urlConnectionFountain.getInputStream();

            // No response code is checked here. HttpURLConnection.getInputStream throws an
            // IOException for error statuses, which leads to the fallback.
            reader = new BufferedReader( new InputStreamReader( inputStreamFountain ) );

            StringBuffer buffer = new StringBuffer();
            String line;

            while ( ( line = reader.readLine() ) != null )
            {
                // readLine strips line endings, so each line gets a newline back.
                buffer.append( line + "\n" );
            }

            String json = buffer.toString();

            // Use Gson
            fountainDatas = gson.fromJson( json , FountainDatas.class );

        }
        catch ( MalformedURLException e )
        {
            // Debug
            e.printStackTrace();
        }
        catch ( IOException | JsonParseException e )
        {
            // Debug
            e.printStackTrace();
        }
        finally
        {
            // Fountain
            if ( urlConnectionFountain != null )
            {
                // Runs on every path, including a failed connect where reader is still null.
                urlConnectionFountain.disconnect();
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


        // Data not available or problem in data get from WEB, we use the local one
        if ( fountainDatas == null || fountainDatas.m_arrFountainData == null || fountainDatas.m_arrFountainData.size() == 0 )
        {
            // Unlike the course task, an empty or missing records array from the web also triggers
            // the raw fallback.
            String strJsonLocal = null;
            try ( InputStream fountainJsonFile = m_currentContext.getResources().openRawResource( R.raw.fontaines ) )
            {
                byte[] buffer;
                buffer = new byte[ fountainJsonFile.available() ];
                fountainJsonFile.read( buffer );
                strJsonLocal = new String( buffer );

                // Convert json to object
                fountainDatas = gson.fromJson( strJsonLocal , FountainDatas.class );
            }
            catch ( IOException e )
            {
                // A read failure leaves fountainDatas as it was before the fallback.
                e.printStackTrace();
            }
        }

        // Set before filtering, so a parsed document with no Paris fountains still reports true.
        boolean bResult = ( fountainDatas != null );

        // Paris zipcode not in field !
        WarehouseData.getIntance().m_arrListFountains = new ArrayList<FountainData>();

        // Counts only the records that are kept, so ids run 0, 1, 2 without gaps in input order.
        int idCpt = 0;

        for ( FountainData data : fountainDatas.m_arrFountainData )
        {
            // Drops records whose commune is null or does not contain PARIS. contains is
            // case-sensitive, so Paris in lower case is dropped too.
            if ( data.fields.m_strCommune != null && data.fields.m_strCommune.contains( "PARIS") )
            {
                // Find Zipcode from the word following the first space of the commune
                if ( !data.fields.m_strCommune.isEmpty() )
                {
                    // Takes the word between the first and second spaces, or up to the end when
                    // there is no second space.
                    int iBegin = data.fields.m_strCommune.indexOf( " " ) + 1;
                    // For a commune of PARIS 15EME, iBegin is 6 and there is no later space, so
                    // iEnd is 11 and strZipCode is 15EME. With no space at all, iBegin is 0 and
                    // the whole commune is taken.
                    int iEnd = data.fields.m_strCommune.indexOf( " " , iBegin );
                    if ( iEnd < 0 ) iEnd = data.fields.m_strCommune.length();
                    String strZipCode = data.fields.m_strCommune.substring( iBegin , iEnd );

                    int iSuffixLength = 3;

                    // Words longer than three characters lose three, and shorter ones lose two:
                    // 15EME gives 15, and 1ER gives 1.
                    if ( strZipCode.length() <= 3 )
                    {
                        iSuffixLength = 2;
                    }
                    String strId = strZipCode.substring( 0 , strZipCode.length() - iSuffixLength );

                    // An empty strId, or one longer than two characters, leaves m_iZipCode at 0,
                    // which the zip sort puts first. 15 becomes 75015, and 1 becomes 75001.
                    if ( !strId.isEmpty() )
                    {
                        if ( strId.length() <= 2 )
                        {
                            int iZipCode = Integer.parseInt(strId);

                            data.fields.m_iZipCode = iZipCode + 75000;
                        }
                    }

                    // Correct String
                    if(data.fields.m_strVoie != null)
                    {
                        // Each word becomes capitalized and lowercased, with a trailing space. The
                        // empty words of a double space or an empty name are skipped.
                        String[] strArrVoie = data.fields.m_strVoie.split( " " );
                        data.fields.m_strVoie = "";
                        for ( String str : strArrVoie )
                        {
                            if ( str.isEmpty() ) continue;
                            // Upper first
                            String strNewWord = str.substring( 0 , 1 ) + str.substring( 1 ).toLowerCase();
                            data.fields.m_strVoie += strNewWord + " ";
                        }
                    }
                    else
                    {
                        // A null street becomes empty, so the shared text never prints null for
                        // it.
                        data.fields.m_strVoie = "";
                    }
                }

            	// Ids are assigned in input order before sorting, so after the zip sort an id need
            	// not match a list position.
            	data.m_Id = idCpt;

                // Didn't need an extra info
                data.fields.m_strCommune = "Paris";
                WarehouseData.getIntance().m_arrListFountains.add( data );

                ++idCpt;
            }

            // Sort data
            Collections.sort( WarehouseData.getIntance().m_arrListFountains , new ComparatorFountains( ComparatorFountains.EComparatorType.EComparatorZipCode ) );
        }

        return bResult;
    }
}
