/*
 * Callback told whether a spot load produced data. GetSpotDataAsyncTask calls it on the UI thread.
 */
package net.elbenor.jeff.app.rollerparis.data.spot;

public interface INotifyGetSpotDataAsyncTask {

    public abstract void  GetSpotDataAsyncTaskFinish(final boolean bCondition);
}
