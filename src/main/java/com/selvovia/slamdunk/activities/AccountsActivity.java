/*
 * Account screen that adds an "Add Account" action item and signs in through SlamDunkApp.login.
 * The item opens LoginActivity with FROM_ACCOUNTS set. A LoginHandler shows a progress dialog
 * while the login runs. On success it resets HESHomeActivity.selectedItem, opens TipsActivity and
 * closes this screen; on failure it shows the message as an error on the UI thread.
 */
package com.selvovia.slamdunk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvovia.activities.HESAccountsActivity;
import com.selvovia.activities.HESHomeActivity;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.util.NetworkHandler;

public class AccountsActivity extends HESAccountsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Add Account item is added only when the current layout has no frag_login view.
		if(this.findViewById(R.id.frag_login) == null) {
			menu.add(Menu.FIRST, 1, 0, "Add Account").setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item id 1 is the Add Account item created above; the superclass handler still runs for
		// every item.
		if (item.getItemId() == 1) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("FROM_ACCOUNTS", true);
			startActivity(intent);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSignIn(String user, String pass) {
		// The handler is built before the login call, so its dialog is already showing when the
		// request starts.
		LoginHandler loginHandler = new LoginHandler();
		SlamDunkApp.login(user, pass, loginHandler, context);
	}

	private class LoginHandler extends NetworkHandler {
		private ProgressDialog pleaseWaitDialog;

		public LoginHandler() {
			pleaseWaitDialog = new ProgressDialog(context);
			pleaseWaitDialog.setMessage("Logging in...");
			pleaseWaitDialog.show();
		}

		public void onSuccess() {
			pleaseWaitDialog.dismiss();

			// TODO Show some basic info then allow to continue to home

			HESHomeActivity.selectedItem = 0;
			Intent intent = new Intent(context, TipsActivity.class);
			startActivity(intent);

			finish();
		}

		public void onFail(String message) {
			pleaseWaitDialog.dismiss();

			runOnUiThread(new ShowError(message));
		}
	}
}
