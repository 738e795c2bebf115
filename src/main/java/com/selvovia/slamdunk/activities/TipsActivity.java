/*
 * Tips screen built on HESTipsActivity that loads "tip" data from "tips/compare" when it is
 * created and again when Refresh is tapped. Each load reports to a RefreshTipsHandler, which shows
 * a progress dialog. It then either calls the inherited refreshTips on the UI thread or shows the
 * error.
 */
package com.selvovia.slamdunk.activities;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvovia.activities.HESTipsActivity;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.util.NetworkHandler;

public class TipsActivity extends HESTipsActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SlamDunkApp.loadData("tip", "tips/compare", this, true, new RefreshTipsHandler(), true, true);
	}
	
	/**
	 * Each handler creates its own progress dialog, so every load shows and dismisses a separate
	 * one.
	 */
	private class RefreshTipsHandler extends NetworkHandler{

		private ProgressDialog pleaseWaitDialog = new ProgressDialog(TipsActivity.this);
		
		@Override
		public void onFail(String message) {
			pleaseWaitDialog.dismiss();
			runOnUiThread(new ShowError(message));
		}

		@Override
		public void onPreExecute() {
			pleaseWaitDialog.setMessage("Refreshing Tips...");
			pleaseWaitDialog.show();
		}

		@Override
		public void onSuccess() {
			pleaseWaitDialog.dismiss();
			// refreshTips is posted to the UI thread instead of running on the callback's thread.
			runOnUiThread(new refreshAdapter());
		}
		
	}
	
	private class refreshAdapter implements Runnable{
		
		public void run(){
			refreshTips();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1, 1, Menu.NONE, "Refresh").setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Id 1 is the Refresh item added in onCreateOptionsMenu; every item, this one included, is
		// also passed to the superclass.
		if (item.getItemId() == 1){
			SlamDunkApp.forceRefreshData("tip", "tips/compare", this, true, new RefreshTipsHandler(), true, true);
		}
		
		return super.onOptionsItemSelected(item);
	}

}
