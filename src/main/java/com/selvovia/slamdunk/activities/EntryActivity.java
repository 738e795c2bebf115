/*
 * Shows one logged entry, found by the ENTRY_ID extra, in a SlamDunkEntryFragment that calls back
 * through ShotTaker to take or take back a shot. takeShot decides whether the user must confirm
 * first. ShotSubmitTask then PUTs the shot off the UI thread, merges the returned entry into the
 * stored entry data, saves it and refreshes the fragment. The entry field is shared by the UI
 * thread and the task, and is replaced after each successful update. Once any change has been
 * shown, softRefresh makes back navigation return result code 3 so the caller can reload.
 */
package com.selvovia.slamdunk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.selvovia.activities.HESBaseActivity;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.slamdunk.fragments.SlamDunkEntryFragment;
import com.selvovia.util.CommonUtility;
import com.selvovia.util.Model;
import com.selvovia.util.ModelStore;
import com.selvovia.util.Utilities;
import com.selvovia.util.WebServices;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class EntryActivity extends HESBaseActivity implements SlamDunkEntryFragment.ShotTaker {
	/**
	 * Set after a shot submit or after a child screen returns result 3; it decides whether back
	 * navigation reports result 3.
	 */
	private boolean softRefresh;

	private ProgressDialog pleaseWaitDialog;
	private Model entry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Entry");

		Intent intent = getIntent();
		String entryID = intent.getStringExtra("ENTRY_ID");
		entry = SlamDunkApp.getData("entry", true).findModel("id", entryID);

		softRefresh = false;

		// The title is one calendar day after the stored logged_on date. If parsing or formatting
		// throws, the raw logged_on string is shown instead.
		try {
			Date date = Utilities.parseShortDateString(entry
					.getValue("logged_on"));
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DATE, 1);
			String title = CommonUtility.getDateTime(cal.getTime(),
					"EEE, MMM. dd");

			actionBar.setTitle(title);
		} catch (Exception e) {
			actionBar.setTitle(entry.getValue("logged_on"));
		}

		SlamDunkEntryFragment ef = ((SlamDunkEntryFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_entry));
		ef.refreshData(entry);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Result 3 is set only when softRefresh is true, so an untouched entry goes back without that
	 * result.
	 */
	public void onBackPressed() {
		if (softRefresh) {
			Intent returnIntent = new Intent();
			setResult(RESULT_SOFT_REFRESH, returnIntent);
		}

		super.onBackPressed();
	}

	/**
	 * A shot whose points value contains "null" or "0" is treated as not yet taken and is
	 * submitted at once. Otherwise the user must confirm taking it back. Either way ShotSubmitTask
	 * gets the entry id and the shot name.
	 */
	public void takeShot(final String shot) {
		String entryPoints = entry.getValue(shot + "_points");

		if (entryPoints.contains("null") || entryPoints.contains("0")) {
			ShotSubmitTask sst = new ShotSubmitTask();
			sst.execute(entry.getValue("id"), shot);
		} else {
			new AlertDialog.Builder(this)
					.setTitle("Are you sure?")
					.setMessage("You are about to take back this shot. Proceed?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ShotSubmitTask sst = new ShotSubmitTask();
									sst.execute(entry.getValue("id"), shot);
								}
							})
					.setNegativeButton("No", null).show();
		}
	}

	private class ShotSubmitTask extends AsyncTask<String, String, Void> {
		private final ProgressDialog taskDialog = new ProgressDialog(EntryActivity.this);

		/**
		 * Each task replaces the activity's shared dialog with its own, and onPostExecute
		 * dismisses the dialog made for this task.
		 */
		public ShotSubmitTask() {
			pleaseWaitDialog = taskDialog;
		}

		// UI Thread
		@Override
		protected void onPreExecute() {
			taskDialog.show();
		}

		// Background Thread
		@Override
		protected Void doInBackground(String... params) {
			runOnUiThread(new changeWaitDialog("Submitting..."));

			String entryID = params[0];
			String shotType = params[1];

			// Repeats takeShot's test on the current points, so a shot that is already counted is
			// sent with remove set to true.
			boolean remove = false;

			String entryPoints = entry.getValue(shotType + "_points");
			if (!(entryPoints.contains("null") || entryPoints.contains("0"))) {
				remove = true;
			}

			String url = SlamDunkApp.baseURL + "entries/" + entryID;
			// For example, taking back shot "s" on entry "7" sends {"shot":"s","remove":true} to
			// baseURL + "entries/7".
			JSONObject toSend = new JSONObject();

			try {
				toSend.put("shot", shotType);

				if (remove) {
					toSend.put("remove", true);
				}

				Log.e("EntryActivity", "URL: " + url);
				String response = WebServices.putJSON(url, toSend);

				Log.e("EntryActivity", "Server response: " + response);
				Log.e("EntryActivity", "Status code: "
						+ WebServices.lastRequestCode);

				// The PUT's status is read from WebServices.lastRequestCode. Codes 409, 423 and
				// 400 each show a message and leave the stored entry as it was. Any other code is
				// treated as success and the response body is parsed.
				if (WebServices.lastRequestCode == 409) {
					runOnUiThread(new ShowError(
							"You can only log this shot once a week."));
				} else if (WebServices.lastRequestCode == 423) {
					runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									EntryActivity.this);

							alertDialog.setTitle("Game Over");
							alertDialog.setMessage("Your scores are locked in.");

							alertDialog.setNeutralButton("Ok", null);

							AlertDialog answer = alertDialog.create();
							answer.show();
						}
					});
				} else if (WebServices.lastRequestCode == 400) {					
					runOnUiThread(new ShowError("Unable to save entry."));
				} else {
					JSONObject responseObject = new JSONObject(response);

					ModelStore entries = SlamDunkApp.getData("entry", false);
					Log.d("EntryActivity",
							"Pre-update: "
									+ entries.findModel("id", entryID)
											.toString());
					// The server's entry object is merged into the store and saved. The entry
					// field is then re-read from the store so later reads see the merged values.
					entries.compareUpdate(responseObject
							.getJSONObject("entry"));
					Log.d("EntryActivity",
							"Post-update: "
									+ entries.findModel("id", entryID)
											.toString());
					entries.save(true);

					entry = entries.findModel("id", entry.getValue("id"));
				}
			} catch (Exception e) {
				// An unlisted status or no reply at all has no entry to read.
				runOnUiThread(new ShowError("Unable to save entry."));
				e.printStackTrace();
			}

			runOnUiThread(new changeWaitDialog("Done!"));

			return null;
		}

		// UI Thread
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			taskDialog.dismiss();

			SlamDunkEntryFragment ef = ((SlamDunkEntryFragment) getSupportFragmentManager()
					.findFragmentById(R.id.frag_entry));
			ef.refreshData(entry);
			// Marks the entry as changed, so onBackPressed will return result 3.
			softRefresh = true;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with result 3 means a child screen changed this entry, as
		// FreeThrowActivity.backToEntry reports. The entry is reloaded from SlamDunkApp's data and
		// the fragment is refreshed.
		if (requestCode == 1 && resultCode == RESULT_SOFT_REFRESH) {
			runOnUiThread(new Runnable() {
	    		public void run() {
	    			entry = SlamDunkApp.getData("entry", true).findModel("id", entry.getValue("id"));
        			softRefresh = true;
        			
		        	SlamDunkEntryFragment ef = ((SlamDunkEntryFragment) getSupportFragmentManager().
		        			findFragmentById(R.id.frag_entry));
		        	ef.refreshData(entry);
	    		}
	    	});
		}
	}

	/**
	 * Updates the dialog text through runOnUiThread, because doInBackground runs off the UI
	 * thread.
	 */
	private class changeWaitDialog implements Runnable {
		private String message;

		public changeWaitDialog(String text) {
			this.message = text;
		}

		public void run() {
			pleaseWaitDialog.setMessage(message);
		}
	}
}
