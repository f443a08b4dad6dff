/*
 * Callback that the restroom loading task invokes on the main thread with its success flag.
 */
package net.elbenor.jeff.app.rollerparis.data.restrooms;

public interface INotifyGetRestroomsDataAsyncTask
{
	void GetToilettesDataAsyncTaskFinish(boolean p_bSuccess);
}
