/*
 * Callback for GetCourseDataAsyncTask, called on the UI thread with its result.
 */
package net.elbenor.jeff.app.rollerparis.data.courses;

public interface INotifyGetCourseDataAsyncTask
{
    void GetCourseDataAsyncTaskFinish( boolean bResult );
}
