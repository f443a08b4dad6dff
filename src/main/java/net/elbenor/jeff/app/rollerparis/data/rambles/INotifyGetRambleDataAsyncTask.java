/*
 * Callback that the ramble loading task invokes on the main thread with its success flag.
 */
package net.elbenor.jeff.app.rollerparis.data.rambles;

public interface INotifyGetRambleDataAsyncTask
{
	void GetRambleDataAsyncTaskFinish(boolean p_bSuccess);
}
