/*
 * Loads the Paris public restroom records on a background thread, either from the open data API
 * or, when that yields no records, from the copy bundled with the app. Each record is then
 * normalized and the list is stored in the WarehouseData singleton. A record without a postal code
 * gets one from a text cache keyed by its coordinates, or else from the Android Geocoder, and new
 * lookups are written back to the cache file. Types and addresses are recased, short codes are
 * widened to five digits, and each record gets a sequential id before the list is sorted in place
 * by postal code.
 */
package net.elbenor.jeff.app.rollerparis.data.restrooms;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

public class GetRestroomsDataAsyncTask extends AsyncTask<Integer, Integer, Boolean>
{
	//! Notification when task is finished
	private INotifyGetRestroomsDataAsyncTask m_notifyGetDatafinish;

	/**
	 * Used to open the raw resource, read and write the cache file, build the Geocoder and load
	 * strings.
	 */
	private Context m_currentContext;

	public GetRestroomsDataAsyncTask(Context p_context, INotifyGetRestroomsDataAsyncTask p_notifyGetDatafinish)
	{
		m_currentContext = p_context;
		m_notifyGetDatafinish = p_notifyGetDatafinish;
	}

	/**
	 * cancel(false) lets a running download or geocoding loop finish; clearing the listener means
	 * no callback reaches a caller that has gone away.
	 */
	public void detach()
	{
		cancel(false);
		m_notifyGetDatafinish = null;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (m_notifyGetDatafinish != null)
			m_notifyGetDatafinish.GetToilettesDataAsyncTaskFinish(result);
	}

	@Override
	protected Boolean doInBackground(Integer... params)
	{
		Boolean bReturn = false;

		Gson gson = new Gson();
		String strJsonData = null;
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;

		RestroomsDatas restroomsDatas = null;

		try
		{
			// rows=1000 asks the API for up to 1000 records in one response.
			URL url = new URL("https://opendata.paris.fr/api/records/1.0/search/?dataset=sanisettesparis&&rows=1000");

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);
			urlConnection.connect();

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
			restroomsDatas = gson.fromJson(buffer.toString(), RestroomsDatas.class);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException | JsonParseException e)
		{
			e.printStackTrace();
		}
		finally
		{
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

		// In case of error if open internet, use local data
		if(restroomsDatas == null || restroomsDatas.m_arrRestrommsData == null || restroomsDatas.m_arrRestrommsData.size() == 0)
		{
			try (InputStream is = m_currentContext.getResources().openRawResource(net.elbenor.jeff.app.rollerparis.R.raw.toilettes))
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

			restroomsDatas = gson.fromJson(strJsonData, RestroomsDatas.class);
		}

		if(restroomsDatas != null)
		{
			bReturn = true;

			// Until the final assignment below, other readers of the singleton see this empty list
			// while the records are being normalized.
			WarehouseData.getIntance().m_arrListRestroom = new ArrayList<>();

			// The cache file holds entries of the form key:code, each ending with a semicolon, for
			// example 48.852.35:75004;
			final String ADDRESS_CACHE_SEPARATOR = new String(";");
			final String ADDRESS_CACHE_PAIR_SEPARATOR = new String(":");
			final String ADDRESS_CACHE_FILE_NAME = new String("restroomAdress.txt");
			boolean bDataChange = false;

			// Read cross reference data for zip code
			HashMap<String, String> zipcodeDataCache = new HashMap<String, String>();
			final String strAddressCache = Tools.readTexteFile(m_currentContext, ADDRESS_CACHE_FILE_NAME);

			// An empty cache string skips parsing, and any entry that does not split into exactly
			// two parts is ignored.
			if(strAddressCache.length() > 0)
			{
				String strTable[] = strAddressCache.split(ADDRESS_CACHE_SEPARATOR);

				for(int count = 0; count < strTable.length; count++)
				{
					String strSubTable[] = strTable[count].split(ADDRESS_CACHE_PAIR_SEPARATOR);

					if(strSubTable.length == 2)
						zipcodeDataCache.put(strSubTable[0], strSubTable[1]);
				}
			}

			// Ids start at 1 and follow the order in which the records arrived, before the sort.
			int iCountRestroomId = 1;

			// To sort by zip code
			for (RestroomsData restroomsData : restroomsDatas.m_arrRestrommsData)
			{
				if(restroomsData.fields.m_strArrondissement == null)
				{
					// The key is the latitude text and the longitude text joined with no
					// separator, so 48.85 and 2.35 give 48.852.35. It must match the keys written
					// to the cache file.
					final String strCacheKey = new String(
							String.valueOf(restroomsData.fields.geo_point_2d[WarehouseData.LATITUDE_INDEX]) +
									String.valueOf(restroomsData.fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX]));

					final String strArrondissementFromCache = zipcodeDataCache.get(strCacheKey);

					if(strArrondissementFromCache == null)
					{
						// Geocoder does a blocking lookup, which is why it runs here on the
						// background thread. An IOException or an empty result leaves the code
						// null, and such a record sorts last.
						Geocoder geocoder = new Geocoder(m_currentContext, Locale.getDefault());

						try
						{
							List<Address> addresses = geocoder.getFromLocation(
									restroomsData.fields.geo_point_2d[WarehouseData.LATITUDE_INDEX],
									restroomsData.fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX], 1);

							if(addresses != null && !addresses.isEmpty())
							{
								restroomsData.fields.m_strArrondissement = addresses.get(0).getPostalCode();
								zipcodeDataCache.put(strCacheKey, restroomsData.fields.m_strArrondissement);
								// Only new geocoder results mark the cache as changed; hits from
								// the file do not cause a rewrite.
								bDataChange = true;
							}
						}
						catch (IOException e)
						{
						}
					}
					else
					{
						restroomsData.fields.m_strArrondissement = strArrondissementFromCache;
					}
				}

				// Uppercase first letter
				restroomsData.fields.m_strType = restroomsData.fields.m_strType.substring(0, 1).toUpperCase()
						+ restroomsData.fields.m_strType.substring(1).toLowerCase();

				// A code of one or two characters is taken as an arrondissement number and
				// widened, so "4" becomes 75004 and "12" becomes 75012. Longer codes, such as
				// geocoder results, are kept as they are.
				if(restroomsData.fields.m_strArrondissement != null && !restroomsData.fields.m_strArrondissement.isEmpty() &&
						restroomsData.fields.m_strArrondissement.length() <= 2)
				{
					int iArrondissementId = Integer.parseInt(restroomsData.fields.m_strArrondissement);
					iArrondissementId += 75000; // Every zip code are begin with 75 for paris
					restroomsData.fields.m_strArrondissement = Integer.toString(iArrondissementId);
				}

				// Try to capitalize address
				if(restroomsData.fields.m_strAdresse != null && !restroomsData.fields.m_strAdresse.isEmpty())
				{
					// Each word keeps its first character and lowercases the rest, so "RUE DE
					// RIVOLI" becomes "Rue De Rivoli". Empty words from repeated spaces are
					// dropped, and the trailing space is cut at the end.
					String strOldAdress = restroomsData.fields.m_strAdresse;
					String strTable[] = strOldAdress.split(" ");
					restroomsData.fields.m_strAdresse = "";

					for (final String strworkOnMe : strTable)
					{
						if(strworkOnMe.length() > 0)
						{
							String strNewWord = strworkOnMe.substring(0, 1) + strworkOnMe.substring(1).toLowerCase();
							restroomsData.fields.m_strAdresse += strNewWord + " ";
						}
					}

					restroomsData.fields.m_strAdresse = restroomsData.fields.m_strAdresse.substring(0, restroomsData.fields.m_strAdresse.length() - 1);
				}
				else
				{
					// With this placeholder, m_strAdresse is non-null for every processed record,
					// which RestroomsData.BuildShareInforation relies on.
					restroomsData.fields.m_strAdresse = m_currentContext.getString(R.string.adressUnknown);
				}

				restroomsData.m_iId = iCountRestroomId++;
			}

			// Save zip codes cache
			if(bDataChange)
			{
				String strDataCache = new String();

				for (final Map.Entry<String, String> entry : zipcodeDataCache.entrySet())
				{
					// Rewrites the whole map, including the entries read from the file, in the
					// same key:code; form that the parser above reads.
					strDataCache += entry.getKey() + ADDRESS_CACHE_PAIR_SEPARATOR + entry.getValue() + ADDRESS_CACHE_SEPARATOR;
				}

				Tools.writeTexteFile(m_currentContext, ADDRESS_CACHE_FILE_NAME, strDataCache);
			}

			// Save data in global cache
			WarehouseData.getIntance().m_arrListRestroom = restroomsDatas.m_arrRestrommsData;
		}

		// Sorts in place the same list object the singleton now holds, so the stored list ends up
		// ordered by postal code, with records that have no code last.
		Collections.sort(restroomsDatas.m_arrRestrommsData,
				new ComparatorRestrooms(ComparatorRestrooms.EComparatorType.EComparatorZipCode));

		return bReturn;
	}

}
