/*
 * Downloads the ramble list as JSON on a background thread, falls back to the copy bundled with
 * the app when the download yields nothing, and stores the parsed list in the WarehouseData
 * singleton. A caller builds the task with a context and a listener, then runs it. After
 * doInBackground returns, the listener gets a success flag on the main thread. detach cancels the
 * task and drops the listener, so no callback reaches a caller that has gone away.
 */
package net.elbenor.jeff.app.rollerparis.data.rambles;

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

import net.elbenor.jeff.app.rollerparis.data.WarehouseData;

public class GetRambleDataAsyncTask extends AsyncTask<Integer, Integer, Boolean>
{
	/**
	 * Base address of the remote data; doInBackground appends the file name.
	 */
	public static final String STR_URL_BASE = "http://www.rollerdata.example/appmobile/RollerAParis/Rando/1.0/";

	//! Notification when task is finished
	private INotifyGetRambleDataAsyncTask m_notifyGetDatafinish;

	private Context m_currentContext;

	public GetRambleDataAsyncTask(Context p_context, INotifyGetRambleDataAsyncTask p_notifyGetDatafinish)
	{
		m_currentContext = p_context;
		m_notifyGetDatafinish = p_notifyGetDatafinish;
	}

	/**
	 * cancel(false) does not interrupt a download already running. Once the task is cancelled,
	 * AsyncTask calls onCancelled instead of onPostExecute, and the cleared listener also stops
	 * any late callback.
	 */
	public void detach()
	{
		cancel(false);
		m_notifyGetDatafinish = null;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if(m_notifyGetDatafinish != null)
			m_notifyGetDatafinish.GetRambleDataAsyncTaskFinish(result);
	}

	@Override
	protected Boolean doInBackground(Integer... params)
	{
		Boolean bReturn = false;

		Gson gson = new Gson();
		String strJsonData = null;
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;

		RambleDatas rambleDatas = null;

		try
		{
			URL url = new URL(STR_URL_BASE + "randonnees.json");

			urlConnection = (HttpURLConnection) url.openConnection();

			// Each wait is capped at 15 seconds; a timeout raises an IOException, which is caught
			// below and leads to the bundled fallback.
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);
			urlConnection.connect();

			// Check if the connection is OK
			int iResponseCode = urlConnection.getResponseCode();

			// Any status other than 200 leaves rambleDatas null, which sends control to the
			// bundled fallback below.
			if(iResponseCode == HttpURLConnection.HTTP_OK)
			{
				// Gettin the json data to string 
				InputStream inputStream = urlConnection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream));

				StringBuffer buffer = new StringBuffer();
				String strLine;
				while((strLine = reader.readLine()) != null)
				{
					// Keep line breaks
					buffer.append(strLine + "\n");
				}

				// Convert to object
				rambleDatas = gson.fromJson(buffer.toString(), RambleDatas.class);
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			// Catches anything else, such as a Gson parse error, so the fallback still runs.
			e.printStackTrace();
		}
		finally
		{
			// Disconnect and close run on every path, including after a caught exception.
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}

			if (reader != null)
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
		}

		// Runs after a failed or non-200 download, or when the JSON parsed to null.
		if(rambleDatas == null)
		{
			// The bundled file is decoded with the platform default charset. If reading throws,
			// strJsonData stays null, Gson returns null for it and the task reports failure.
			try (InputStream is = m_currentContext.getResources().openRawResource(net.elbenor.jeff.app.rollerparis.R.raw.randonnees))
			{
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				strJsonData = new String(buffer);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			rambleDatas = gson.fromJson(strJsonData, RambleDatas.class);
		}

		// Success only means a wrapper object was parsed; the list inside it is stored as is, even
		// if it is null.
		if(rambleDatas != null)
		{
			bReturn = true;

			// Save data in global cache
			WarehouseData.getIntance().m_arrListRambles = rambleDatas.m_arrRambleData;
		}

		return bReturn;
	}

}
