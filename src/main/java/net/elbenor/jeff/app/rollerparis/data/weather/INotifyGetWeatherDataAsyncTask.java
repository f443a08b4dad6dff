/*
 * Callback through which the weather task reports success or failure on the UI thread.
 */
package net.elbenor.jeff.app.rollerparis.data.weather;

public interface INotifyGetWeatherDataAsyncTask
{
	void GetWeatherDataAsyncTaskFinish(boolean bResult);
}
