/*
 * Links the app to a Dropbox account and uses it to back up and restore the local SQLite file
 * pedometer_weight.db. The connect button starts the Dropbox OAuth flow; onResume picks up the
 * returned token, saves it in preferences under "access-token" and builds the shared static
 * client. Upload sends the database to /db under the current date's name on a worker thread.
 * Download lists /db through DropboxListFolderTask, lets the user pick a file, writes it over the
 * database and returns to PedometerActivity. Both transfers use sDbxClient, so onResume must have
 * created it first.
 */
package com.zenmevan.weightbmiwatch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.weightbmiwatch.db.DbAdapter;
import com.zenmevan.weightbmiwatch.pedometer.PedometerActivity;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Dropbox extends AppCompatActivity {
	private GoogleSignInClient mGoogleApiClient;
    private static final int REQUEST_CODE_SIGN_IN =1;
    
	public static final String GOOGLE_DRIVE_DIR = "PedometerWeight";
	private Context myApp = this;
	private static DbAdapter mDbAdapter;

	Drive service;
	Runnable mUpdateResults;
	private LinearLayout dropboxLayout;
	private Button loginButton;
	private TextView mDropboxText;

	final Handler mainHandler = new Handler();

	/**
	 * Static, so one client is shared across instances. Once it is non-null, initAndLoadData never
	 * replaces it; a disconnect clears it, so the next token gets a new client.
	 */
	private static DbxClientV2 sDbxClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.setTheme(this, true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.dropbox);
		Util.setupInsets(this);

		setTitle("Dropbox");
		mDbAdapter = new DbAdapter(Dropbox.this);

		dropboxLayout = (LinearLayout) findViewById(R.id.dropbox_layout);
		loginButton = (Button) findViewById(R.id.dropbox_auth_button);
		mDropboxText = (TextView) findViewById(R.id.note);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's action depends on the stored token: without one it starts OAuth,
				// and with one it removes the token and revokes it on the server.
				SharedPreferences sp = getSharedPreferences(Constants.ZENMEVAN_HEALTH, Context.MODE_PRIVATE);
				String token = sp.getString("access-token", null);
				if (token == null) {
					Auth.startOAuth2Authentication(Dropbox.this, getString(R.string.dropbox_app_key));
				} else {
					 SharedPreferences.Editor editor = sp.edit();
				     editor.remove("access-token");
				     editor.apply();                     
				     editor.commit();
				     // Revoking is network work on the UI thread, so StrictMode is opened first.
				     // When the revoke succeeds, System.exit(0) ends the process and the lines
				     // after the try never run. They run only if the revoke throws, including when
				     // sDbxClient is still null; they then clear the client and reset the screen
				     // to the disconnected state.
				     try {
				    	 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				    	 StrictMode.setThreadPolicy(policy);
				    	 sDbxClient.auth().tokenRevoke();	
				    	 System.exit(0);
				     } catch (Exception e) {
				    	 e.printStackTrace();
				     }
				     sDbxClient = null;
				     loginButton.setText(R.string.dropbox_connect);
				     dropboxLayout.setVisibility(View.GONE);
				     mDropboxText.setText(R.string.dropbox_disconnect_msg);   
				}
			}
		});

		Button uploadButton = (Button) findViewById(R.id.upload_button);
		Button downloadButton = (Button) findViewById(R.id.download_button);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// The name carries only the day, so a second upload on the same day replaces
					// that day's backup through WriteMode.OVERWRITE.
					String filename = Util.getCurrentDateTimeString("yyyy-MM-dd") + ".db";
					uploadFile(filename, "/db");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listFolderFile("/db");
			}
		});
	}

	/**
	 * The upload runs on a new thread so the network call stays off the UI thread; results come
	 * back through showToast, which posts to the UI thread.
	 */
	private void uploadFile(final String fileName, final String dropboxDir) {
		final ProgressDialog pd = ProgressDialog.show(Dropbox.this, null, "Loading...", true, true);
		new Thread(new Runnable() {
			public void run() {
				try {
					// The local database file is streamed as it is to dropboxDir/fileName.
					File file = getDatabasePath("pedometer_weight.db");
					FileInputStream inputStream  = new FileInputStream(file);
					FileMetadata metadata = sDbxClient.files().uploadBuilder(dropboxDir + "/" + fileName)
							.withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
					inputStream.close();
					showToast(getResources().getString(R.string.upload_success));
					if (pd != null) {
						pd.dismiss();
					}
				} catch (DbxException | IOException e) {
					e.printStackTrace();
					showToast(getResources().getString(R.string.export_fail));
					if (pd != null) {
						pd.dismiss();
					}
				}
			}
		}).start();
	}

	/**
	 * A non-cancelable spinner shows while DropboxListFolderTask lists the folder; both callbacks
	 * dismiss it, and onError also shows a short error toast.
	 */
	private void listFolderFile(String folder) {
		// Show indeterminate progress dialog
		final ProgressDialog dlg = new ProgressDialog(Dropbox.this);
		dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlg.setCancelable(false);
		dlg.setMessage("Loading");
		dlg.show();

		DropboxListFolderTask dropboxListFolderTask = new DropboxListFolderTask(sDbxClient, new DropboxListFolderTask.Callback() {

			@Override
			public void onDataLoaded(ListFolderResult result) {
				dlg.dismiss();

				List<Metadata> metaList = result.getEntries();

				List<FileMetadata> mFileMetaList = new ArrayList<FileMetadata>();
				List<String> filenameList = new ArrayList<String>();

				// Only file entries are kept and folder entries are dropped; names and metadata
				// are collected in parallel lists.
				for (int index=0; index<metaList.size(); index++) {
					if (metaList.get(index) instanceof FileMetadata) {
						mFileMetaList.add((FileMetadata) metaList.get(index));
						filenameList.add(metaList.get(index).getName());
					}
				}

				// Names are sorted in descending order; for the yyyy-MM-dd.db names written by
				// upload, this puts the newest backup first. The metadata list keeps its original
				// order, so the lookup below matches by name.
				Collections.sort(filenameList, Collections.reverseOrder());


				if (filenameList.size() == 0) {
					Util.createFileOpenDialog(myApp, null, "Select File", android.R.drawable.ic_dialog_info,
							"No file found!", "OK", null,
							null, null).show();
				} else {
					// Holds the one chosen index, starting at 0 to match the preselected first
					// item; each tap replaces it.
					final List<Integer> seletedItems = new ArrayList<Integer>();
					seletedItems.add(0);

					// Creating and Building the Dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(Dropbox.this);
					builder.setTitle("Select File");
					builder.setSingleChoiceItems(filenameList.toArray(new String[filenameList.size()]), 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							seletedItems.clear();
							seletedItems.add(which);
						}
					}).setPositiveButton("Go", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Every file whose name equals the chosen name is downloaded;
							// PedometerActivity is then started with CLEAR_TOP whether or not a
							// download happened or succeeded.
							for (FileMetadata meta : mFileMetaList) {
								if (meta.getName().equals(filenameList.get(seletedItems.get(0)))) downloadFile(meta);
							}

							Intent intent = new Intent(myApp, PedometerActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							dialog.dismiss();
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					// Show the dialog
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			@Override
			public void onError(Exception e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				Toast.makeText(Dropbox.this, "An error has occurred",
						Toast.LENGTH_SHORT).show();
			}

		});

		dropboxListFolderTask.execute(folder);
	}

	/**
	 * Runs on the calling thread, so network access is allowed first. The file is downloaded into
	 * the cache directory and then renamed over the database file. Failures are logged and shown.
	 */
	private void downloadFile(FileMetadata selectedFile) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try {
			if (selectedFile == null) {
				selectedFile = sDbxClient.files().downloadBuilder(null).start().getResult();
			}

			File cacheDir = new File(getCacheDir().getAbsolutePath());
			File myFile = new File(cacheDir, selectedFile.getName());
			FileOutputStream outputStream = new FileOutputStream(myFile);
			// The request names the exact revision from the listing, so the bytes match the chosen
			// entry.
			sDbxClient.files().download(selectedFile.getPathLower(), selectedFile.getRev()).download(outputStream);
			outputStream.close();

			boolean result = myFile.renameTo(myApp.getDatabasePath("pedometer_weight.db"));
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(myFile);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);

			// The success toast appears only if the rename succeeded, the failure toast otherwise.
			if (result) {
				showToast(getResources().getString(R.string.download_success));
			} else {
				showToast(getResources().getString(R.string.import_fail));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getResources().getString(R.string.import_fail));
		}
	}

	@SuppressLint("ShowToast")
	public void showToast(final String toast) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), toast,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow, enabled in onCreate, acts as back.
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A saved token takes priority. Otherwise, Auth.getOAuth2Token returns the token from a
		// finished OAuth flow started by the connect button, or null; a new token is saved so
		// later resumes use it.
		SharedPreferences sp = getSharedPreferences(Constants.ZENMEVAN_HEALTH, Context.MODE_PRIVATE);
		String token = sp.getString("access-token", null);
		
		if (token == null) {
			token = Auth.getOAuth2Token();
			if (token != null) {
				sp.edit().putString("access-token", token).apply();
				initAndLoadData(token);
			}
		} else {
			// initAndLoadData returns false whenever a client already exists. In that case the
			// second call also does nothing, and the stored token stays.
			if (!initAndLoadData(token)) {
				initAndLoadData(Auth.getOAuth2Token());
			}
		}
		// The screen state follows the token alone: with a token, the upload and download area is
		// visible and the button offers to disconnect.
		if (token != null) {
			loginButton.setText(R.string.dropbox_disconnect);
			dropboxLayout.setVisibility(View.VISIBLE);
			mDropboxText.setText(R.string.dropbox_connect_msg);
		} else {
			loginButton.setText(R.string.dropbox_connect);
			dropboxLayout.setVisibility(View.GONE);
			mDropboxText.setText(R.string.dropbox_disconnect_msg);		
		}
	}

	// Creates the client only once; returns true when a new client was created
	private boolean initAndLoadData(String token) {
		try {
			// Any exception while building the client is logged and reported as false, the same
			// result as when a client already exists.
			if (sDbxClient == null) {
				DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(getString(R.string.app_name)).build();
				sDbxClient = new DbxClientV2(requestConfig, token);
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
