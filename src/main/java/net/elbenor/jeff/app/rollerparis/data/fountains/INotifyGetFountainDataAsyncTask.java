/*
 * Callback for GetFountainDataAsyncTask, called on the UI thread with its result.
 */
package net.elbenor.jeff.app.rollerparis.data.fountains;

public interface INotifyGetFountainDataAsyncTask
{
    void GetFountainDataAsyncTaskFinish( boolean bResult );
}
