/*
 * Shows the entry log screen and keeps its data current. On creation it asks SlamDunkApp to load
 * the "entry" data from "entries/compare". The Refresh menu item, or result code 2 coming back
 * from EntryActivity, forces a reload with the same arguments. Each request gets a new
 * RefreshEntriesHandler, which shows a progress dialog and shows an error on failure. On success
 * the handler tells the SlamDunkLogFragment in R.id.frag_log to redraw. Tapping an entry in that
 * fragment opens EntryActivity under request code 1.
 */
package com.selvovia.slamdunk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvovia.activities.HESHomeActivity;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.slamdunk.fragments.SlamDunkLogFragment;
import com.selvovia.util.Model;
import com.selvovia.util.NetworkHandler;

public class LogActivity extends HESHomeActivity implements SlamDunkLogFragment.EntryClicked {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// selectedItem is a static shared by the HESHomeActivity screens; it is set first so it
    	// already holds 0 when the base onCreate runs.
    	HESHomeActivity.selectedItem = 0;
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logging);
        SlamDunkApp.loadData("entry", "entries/compare", this, true, new RefreshEntriesHandler(), true, true);
    }
    
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item id 1 is the value onOptionsItemSelected switches on.
    	menu.add(1, 1, 0, "Refresh").setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {  
    	switch (item.getItemId()) {   	
    	case 1:
    		// A new handler is built for every request, so each refresh gets its own progress
    		// dialog instead of reusing one that was already dismissed.
    		SlamDunkApp.forceRefreshData("entry", "entries/compare", this, true, new RefreshEntriesHandler(), true, true);
    		break;
    	}
    	// Every item, Refresh included, is still passed on to the base class.
    	return super.onOptionsItemSelected(item);
    }
    
    /**
     * Created on the activity's thread; the dialog field is built with the handler, so it belongs
     * to this one request.
     */
    private class RefreshEntriesHandler extends NetworkHandler {
    	private ProgressDialog pleaseWaitDialog = new ProgressDialog(LogActivity.this);
    	
		public RefreshEntriesHandler() {
			super();
		}
		
	    public void onPreExecute() {
	    	pleaseWaitDialog.setMessage("Refreshing Entries...");
	        pleaseWaitDialog.show();
	    };
	    
	    public void onFail(String message) {
	    	pleaseWaitDialog.dismiss();
	    	// The error and the fragment redraw in onSuccess both go through runOnUiThread.
	    	runOnUiThread(new ShowError(message));
	    };
	    
	    public void onSuccess() {
	    	pleaseWaitDialog.dismiss();
	    	
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			// The fragment may not be in the layout, for example while the activity is
	    			// being rebuilt, so a null lookup just skips the redraw.
	    			SlamDunkLogFragment lf = (SlamDunkLogFragment)getSupportFragmentManager().findFragmentById(R.id.frag_log);
	    	        if (lf != null) {
	    	            Log.d("LogActivity", "Refreshing Logs");
	    	        	lf.refreshLogs();
	    	        }
	    		}
	    	});
	    };
    }
    
    public void entryClick(Model entry) {
    	Intent intent = new Intent(this, EntryActivity.class);
    	intent.putExtra("ENTRY_ID", entry.getValue("id"));
    	// Request code 1 is the only code onActivityResult acts on.
    	startActivityForResult(intent, 1);
    }
    
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	if(requestCode == 1) {
    		// Result code 2 fetches the entries again from the network. Result code 3 only redraws
    		// the fragment from data already held. Any other code does nothing.
    		if (resultCode == RESULT_REFRESH) {
    			SlamDunkApp.forceRefreshData("entry", "entries/compare", this, true, new RefreshEntriesHandler(), true, true);
    		} else if (resultCode == RESULT_SOFT_REFRESH) {
    			runOnUiThread(new Runnable() {
    	    		public void run() {
    	    			SlamDunkLogFragment lf = (SlamDunkLogFragment)getSupportFragmentManager().findFragmentById(R.id.frag_log);
    	    	        if (lf != null) {
    	    	            Log.d("LogActivity", "Refreshing Logs");
    	    	        	lf.refreshLogs(); 
    	    	        }
    	    		}
    	    	});
    		}
    	}
    }

}
