/*
 * Starts the shared splash flow and hands it LoginActivity and LogActivity as the two screens to
 * go to. loadLastUser tells the base class whether a saved user was found.
 */
package com.selvovia.slamdunk.activities;

import android.os.Bundle;
import android.util.Log;

import com.selvovia.activities.HESSplashActivity;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.util.ModelStore;

public class SplashActivity extends HESSplashActivity {
	
	private final boolean DEBUG = true;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, LoginActivity.class, LogActivity.class);
	}

	@Override
	protected boolean loadLastUser() {
		boolean result = false;
		
		ModelStore user = new ModelStore("user");
		// The static ModelStore.context is set to this activity before load is called.
		ModelStore.context = SplashActivity.this;
		user.load(false);
		
		// Any stored user record counts; SlamDunkApp then restores that user and the result is
		// true.
		if (user.size() > 0) {
			SlamDunkApp.loadLastUser();
			result = true;
			Log.d("SplashActivity", "Loaded last user!");
		} else {
			result = false;
			Log.d("SplashActivity", "Unable to load last user.");
		}
		return result;
	}
}
