/*
 * Runs the free-throw question for one entry. onCreate finds the entry by ENTRY_ID and asks
 * SlamDunkApp to load tip data. RefreshTipsHandler then picks the tip whose date matches the
 * entry's logged_on and has showQuestion build one lettered row per answer option. Tapping a row
 * starts FreeThrowSubmitTask, which PUTs the chosen sequence, merges the returned entry into the
 * store and shows Correct or Incorrect based on free_throw_points. Dismissing that result sends
 * result code 3 back and closes the activity, so the entry screen reloads.
 */
package com.selvovia.slamdunk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.selvovia.activities.HESBaseActivity;
import com.selvovia.activities.HESTipActivity;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.util.Model;
import com.selvovia.util.ModelStore;
import com.selvovia.util.NetworkHandler;
import com.selvovia.util.WebServices;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeThrowActivity extends HESBaseActivity{
	/**
	 * Shared by FreeThrowSubmitTask and changeWaitDialog, and replaced by each new submit task.
	 * RefreshTipsHandler keeps its own dialog under the same name.
	 */
	private ProgressDialog pleaseWaitDialog;
	
	Model tip;
	Model entry;
	/**
	 * Set from the question's correct_answer_sequence each time showQuestion runs.
	 */
	String correctAnswer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_throw);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Free Throw");
		
		Bundle extras = getIntent().getExtras();
		String entryID = extras.getString("ENTRY_ID");
		
		entry = SlamDunkApp.getData("entry", true).findModel("id", entryID);
		
		// The handler's onSuccess is what calls showQuestion, so the question appears only after
		// the tip data has loaded.
		SlamDunkApp.loadData("tip", "tips/compare", this, true, new RefreshTipsHandler(),true,true);
	}
	
	public void showQuestion()
	{	
		try
		{
			// The tip's question value is a JSON string holding prompt, options (itself a JSON
			// array string) and correct_answer_sequence. A missing key or a parse failure falls to
			// the catch below.
			JSONObject question = new JSONObject(tip.getValue("question"));
			TextView txtQuestion = (TextView)findViewById(R.id.txtQuestion);
			txtQuestion.setText(question.getString("prompt"));
			JSONArray options = new JSONArray(question.getString("options"));
			LinearLayout layoutAnswers = (LinearLayout)findViewById(R.id.layoutAnswers);
			
			// Cleared first so that a repeated call doesn't stack duplicate rows.
			layoutAnswers.removeAllViews();
			
			correctAnswer = question.getString("correct_answer_sequence");
			
			// Each option is wrapped under "option" with a name and a sequence. Rows are labelled
			// with the letter 65 + i, so options 0, 1 and 2 show A, B and C. The sequence, not the
			// letter, is what gets submitted.
			for(int i = 0; i < options.length(); i++)
			{
				View answer = getLayoutInflater().inflate(R.layout.list_item_free_throw_answer, null);
				
				((TextView)answer.findViewById(R.id.txtAnswerNum)).setText(Character.toString((char)(65 + i)));
				((TextView)answer.findViewById(R.id.txtAnswer)).setText(options.getJSONObject(i).getJSONObject("option").getString("name"));
				
				answer.setOnClickListener(new OnAnswerSelected(options.getJSONObject(i).getJSONObject("option").getString("sequence")));
				
				layoutAnswers.addView(answer);
			}
			
			TextView txtTip = (TextView)findViewById(R.id.txtTip);
			
			txtTip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FreeThrowActivity.this, HESTipActivity.class);
					intent.putExtra("TIP_ID", tip.getValue("id"));
					
					startActivity(intent);
				}
				
			});
			
		}
		catch(Exception ex)
		{
			// Any failure ends with an alert whose Ok button closes the activity, since there is
			// no question to answer.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog.setTitle("Error");
			alertDialog.setMessage("Unable to fetch free-throw question");

			alertDialog.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});

			AlertDialog answer = alertDialog.create();
			answer.show();
			
			Log.e("FreeThrowActivity", "Unable to parse free-throw question: ", ex);
		}
	}
	
	public class OnAnswerSelected implements View.OnClickListener
	{
		String sequence;
		
		public OnAnswerSelected(String s)
		{
			sequence = s;
		}
		
		/**
		 * Every tap starts its own submit task, which sends the entry id and this row's sequence.
		 */
		public void onClick(View v) {
			FreeThrowSubmitTask ftst = new FreeThrowSubmitTask();
			ftst.execute(entry.getValue("id"), sequence);
		}
		
	}
	
	private class RefreshTipsHandler extends NetworkHandler {
		private ProgressDialog pleaseWaitDialog;

		public RefreshTipsHandler() {
			pleaseWaitDialog = new ProgressDialog(FreeThrowActivity.this);
		}

		public void onPreExecute() {
			pleaseWaitDialog.setMessage("Refreshing Tips...");
			pleaseWaitDialog.show();
		}

		public void onFail(String message) {
			pleaseWaitDialog.dismiss();

			runOnUiThread(new ShowError(message));
		}

		public void onSuccess() {
			pleaseWaitDialog.dismiss();
			
			// The tip is matched by its date field being equal to the entry's logged_on value.
			tip = SlamDunkApp.getData("tip", true).findModel("date", entry.getValue("logged_on"));
			
	        Log.e("FreeThrowActivity", "Tip: " + tip);
	        
	        // showQuestion builds views, so it is posted to the UI thread instead of being called
	        // here directly.
	        runOnUiThread(new Runnable(){

				@Override
				public void run() {
					showQuestion();					
				}
				
			});
		}
	}
	
	private class FreeThrowSubmitTask extends AsyncTask<String, String, Void> {
		// This task's own dialog, so a second tap's task does not leave it showing.
		private final ProgressDialog taskDialog = new ProgressDialog(FreeThrowActivity.this);
		
		public FreeThrowSubmitTask() {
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
			String choice = params[1];

			// Sends {"id": entryID, "choice": sequence} by PUT to baseURL +
			// "entries/<id>/shoot_free_throw".
			String url = SlamDunkApp.baseURL + "entries/" + entryID + "/shoot_free_throw";
			JSONObject toSend = new JSONObject();

			try {
				toSend.put("id", entryID);
				toSend.put("choice", choice);
				
				Log.e("EntryActivity", "URL: " + url);
				String response = WebServices.putJSON(url, toSend);

				Log.e("EntryActivity", "Server response: " + response);
				Log.e("EntryActivity", "Status code: "
						+ WebServices.lastRequestCode);

				// Codes 400 and 423 show an error and leave the stored data as it was. Any other
				// status is treated as success and the body is parsed.
				if (WebServices.lastRequestCode == 400) {					
					runOnUiThread(new ShowError("Unable to save answer."));
				} 
				else if (WebServices.lastRequestCode == 423) {
					runOnUiThread(new ShowError("The scores for this game are locked in."));
				}
				else {
					JSONObject responseObject = new JSONObject(response);

					ModelStore entries = SlamDunkApp.getData("entry", false);
					Log.d("EntryActivity",
							"Pre-update: "
									+ entries.findModel("id", entryID)
											.toString());
					entries.compareUpdate(responseObject
							.getJSONObject("entry"));
					Log.d("EntryActivity",
							"Post-update: "
									+ entries.findModel("id", entryID)
											.toString());
					entries.save(true);

					entry = entries.findModel("id", entry.getValue("id"));
					
					// Only a free_throw_points value of exactly "0" counts as a miss; any other
					// value, such as "1", is reported as correct.
					if(entry.getValue("free_throw_points").equals("0"))
					{
						runOnUiThread(new ShowResult("Incorrect", "You missed the free throw. Try again tomorrow."));
					}
					else
					{
						runOnUiThread(new ShowResult("Correct", "You gained the free throw point."));
					}
				}
			} catch (Exception e) {
				// An unlisted status or no reply at all has no entry to read.
				runOnUiThread(new ShowError("Unable to save answer."));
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
		}
	}
	
	public void backToEntry()
	{
		Intent data = new Intent();
		
		// When this activity is hosted in a parent, the result is set on the parent, so code 3
		// reaches whoever started the enclosing screen.
		if(getParent() == null) {
	        setResult(RESULT_SOFT_REFRESH, data); 
		} else { 
	        getParent().setResult(RESULT_SOFT_REFRESH, data); 
		}
		
		finish();
	}
	
	/**
	 * Shows the outcome. Its Ok button calls backToEntry, so the activity closes only after the
	 * user acknowledges the result.
	 */
	public class ShowResult implements Runnable {
		String message;
		String title;

		public ShowResult(String title, String message) {
			this.message = message;
			this.title = title;
		}

		public void run() {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(FreeThrowActivity.this);

			alertDialog.setTitle(title);
			alertDialog.setMessage(message);

			alertDialog.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {		
							backToEntry();						
						}
					});

			AlertDialog answer = alertDialog.create();
			answer.show();
		}
	}

	private class changeWaitDialog implements Runnable {
		private String message;

		public changeWaitDialog(String text) {
			this.message = text;
		}

		public void run() {
			pleaseWaitDialog.setMessage(message);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow behaves like the Back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}
}
