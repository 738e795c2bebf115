/*
 * Abstract splash screen that waits three seconds on a background thread, then picks the next
 * screen. Subclasses call the three-argument onCreate with the login and home activity classes and
 * implement loadLastUser. After the wait, FinishRunnable runs on the UI thread, calls
 * loadLastUser, starts the home class if it returned true or the login class otherwise, and
 * finishes the splash. The three-argument onCreate is not the framework's lifecycle method, so a
 * subclass must call it from its own onCreate(Bundle).
 */
package com.selvovia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.selvovia.android_hes_library.R;

/**
 * Simple splash screen activity, shows a logo then transitions to the next activity after 3 seconds.
 */
public abstract class HESSplashActivity extends HESBaseActivity
{
	private Class launchClass;
	private Class ifUserClass;
	private SleepThread thread;

	// What the splash screen will do next depending on if a previous user could be loaded.
	private final class FinishRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Attempt to load a previous user.
			boolean loadSuccess = loadLastUser();

			// Determine which activity to start.
			if (loadSuccess) {				

				// Go to the home activity
	            Intent intent = new Intent(context, ifUserClass);
	            // The context field set by the base onCreate refers to this splash activity.
	            startActivity(intent);
	            finish();
			}

			// User does not exist, go to login activity
			else {
	            Intent intent = new Intent(context, launchClass);
	            startActivity(intent);
	            finish();
			}
		}
	}

	private final class SleepThread extends Thread
	{
		@Override
		public void run()
		{	        
			// Keep sleeping.
			try {
				// The wait runs off the UI thread so the logo stays on screen without blocking it.
				Thread.sleep(3000);
			}
			// Someone has disturbed us: the splash was left, so no next screen is started.
			catch (InterruptedException exception) {
				Log.e("SplashActivity", "An interruption has occured: ", exception);
				return;
			}

			// Start the next activity when the sleep is finished
			runOnUiThread(new FinishRunnable());
		}
	}

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being shut down then this Bundle contains the
	 *            data it most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
	 */
	protected void onCreate(Bundle savedInstanceState, Class loginActivityClass, Class homeClass)
	{
		// requestWindowFeature below has to come before setContentView, which the platform
		// requires.
		super.onCreate(savedInstanceState);

		// Hide the top bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Show this layout.
		setContentView(R.layout.activity_splash);

		// Set the class that we will go to if no previous user is loaded
		launchClass = loginActivityClass;

		// Set the class that we will go to if a previous user is loaded
		ifUserClass = homeClass;
				
		// Start the thread that sleeps for a few seconds.
		thread = new SleepThread();
		// The next screen is started only from this thread, three seconds later.
		thread.start();
		
	}

	// Leaving the splash (back, or a rotation that creates a new one) cancels its wait.
	@Override
	protected void onDestroy()
	{
		thread.interrupt();
		super.onDestroy();
	}

	/*
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * * NAME: loadLastUser
	 * *
	 * * DESCRIPTION: Loads the data of the last logged in user.
	 * *
	 * * ARGUMENTS: (none)
	 * *
	 * * RETURNS: (boolean):
	 * True if a valid user exists.
	 * *
	 */
	protected abstract boolean loadLastUser(); 


}
