/*
 * Hands the entered credentials to SlamDunkApp.login together with a LoginHandler. The handler's
 * constructor shows the "Logging in..." dialog, so it appears as soon as onSignIn runs. Both
 * callbacks dismiss the dialog.
 */
package com.selvovia.slamdunk.activities;

import android.app.ProgressDialog;
import android.content.Intent;

import com.selvovia.activities.HESHomeActivity;
import com.selvovia.activities.HESLoginActivity;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.util.NetworkHandler;

/**
 * Signs the user in and, on success, opens the log screen.
 * On failure an error is shown.
 */
public class LoginActivity extends HESLoginActivity {

	public void onSignIn(String user, String pass) {
		LoginHandler loginHandler = new LoginHandler();
		SlamDunkApp.login(user, pass, loginHandler, context);
	}

	private class LoginHandler extends NetworkHandler {

        private ProgressDialog pleaseWaitDialog;

        public LoginHandler() {
        	pleaseWaitDialog = new ProgressDialog(LoginActivity.this.context);
            pleaseWaitDialog.setMessage("Logging in...");
            pleaseWaitDialog.show();
        }

        public void onSuccess() {
            pleaseWaitDialog.dismiss();

            // Resets the shared home-screen selection to the first item before the log screen
            // starts.
            HESHomeActivity.selectedItem = 0;
            Intent intent = new Intent(context, LogActivity.class);
            // Finishing right after startActivity removes the login screen from the back stack, so
            // Back from the log does not come back here.
            startActivity(intent);
            // end Login Activity
            finish();
        }

        public void onFail(String message) {
            pleaseWaitDialog.dismiss();
			// The dialog is dismissed before the error is posted, so the two are never shown
			// together.
			runOnUiThread(new ShowError(message));
        }

    }
}
