/*
 * Loads the "recipe" data from "recipes/compare" when created and again, forced, from the Refresh
 * menu item. Each request uses a new RefreshRecipesHandler. It shows a progress dialog before the
 * request and an error on failure, and calls the inherited refreshRecipes on success.
 */
package com.selvovia.slamdunk.activities;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvovia.activities.HESRecipesActivity;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.util.NetworkHandler;

public class RecipesActivity extends HESRecipesActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SlamDunkApp.loadData("recipe", "recipes/compare", this, true, new RefreshRecipesHandler(), true, true);
    }
    
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item id 1 is the value onOptionsItemSelected matches to force a refresh.
    	menu.add(1, 1, 0, "Refresh").setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {  
    	switch (item.getItemId()) {   	
    	case 1:
    		// Same arguments as the load in onCreate, but through forceRefreshData, with a new
    		// handler and dialog.
    		SlamDunkApp.forceRefreshData("recipe", "recipes/compare", this, true, new RefreshRecipesHandler(), true, true);
    		break;
    	}
    	return super.onOptionsItemSelected(item);
    }
    
    private class RefreshRecipesHandler extends NetworkHandler {
    	private ProgressDialog pleaseWaitDialog = new ProgressDialog(RecipesActivity.this);
    	
		public RefreshRecipesHandler() {
			super();
		}
		
	    public void onPreExecute() {
	    	pleaseWaitDialog.setMessage("Refreshing Recipes...");
	        pleaseWaitDialog.show();
	    };
	    
	    public void onFail(String message) {
	    	pleaseWaitDialog.dismiss();
	    	runOnUiThread(new ShowError(message));
	    };
	    
	    public void onSuccess() {
	    	pleaseWaitDialog.dismiss();
	    	// Unlike the failure path, refreshRecipes is called directly rather than through
	    	// runOnUiThread.
	    	refreshRecipes();
	    };
    }
    
}
