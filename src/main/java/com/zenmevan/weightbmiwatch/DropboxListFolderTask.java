/*
 * Runs one listFolder call through the Dropbox client on an AsyncTask worker thread.
 * doInBackground keeps any thrown exception in mException and returns null, and onPostExecute then
 * checks that field on the main thread to pick one of the two Callback methods.
 */
package com.zenmevan.weightbmiwatch;

import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;

/**
 * Lists one Dropbox folder off the main thread and hands the result, or the failure, to the
 * callback.
 */
public class DropboxListFolderTask extends AsyncTask<String, Void, ListFolderResult> {

  private final DbxClientV2 mDbxClient;
  private final Callback mCallback;
  private Exception mException;

  public interface Callback {
    void onDataLoaded(ListFolderResult result);

    void onError(Exception e);
  }

  public DropboxListFolderTask(DbxClientV2 dbxClient, Callback callback) {
    mDbxClient = dbxClient;
    mCallback = callback;
  }

  @Override
  protected ListFolderResult doInBackground(String... params) {
    try {
      // Only params[0] is read. Calling execute() with no argument throws here and is reported
      // through onError.
      return mDbxClient.files().listFolder(params[0]);
    } catch (Exception e) {
      mException = e;
    }
    return null;
  }

  @Override
  protected void onPostExecute(ListFolderResult result) {
    super.onPostExecute(result);
    if (mException != null) {
      mCallback.onError(mException);
    } else {
      mCallback.onDataLoaded(result);
    }
  }
}
