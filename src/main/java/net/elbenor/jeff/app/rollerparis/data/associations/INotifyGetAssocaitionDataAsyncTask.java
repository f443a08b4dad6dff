package net.elbenor.jeff.app.rollerparis.data.associations;

/**
 * Callback told on the UI thread whether the association list was loaded.
 */
public interface INotifyGetAssocaitionDataAsyncTask
{
    /**
     * fResult is true when either remote or bundled data was stored.
     */
    void GetAssociationDataAsyncTaskFinish( boolean fResult);
}// end of the class
