/*
 * Top-level teams screen: HESHomeActivity sets up the navigation drop-down, then the
 * activity_teams layout is inflated.
 */
package com.selvovia.activities;

import android.os.Bundle;

import com.selvovia.android_hes_library.R;

public class HESTeamsActivity extends HESHomeActivity
{

	/*
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * * NAME: onCreate
	 * *
	 * * DESCRIPTION: The onCreate method is called when the activity is created. It
	 * * sets up the views.
	 * *
	 * * ARGUMENTS: savedInstanceState (Bundle):
	 * Contains the variables used in
	 * the app that may have changed
	 * since the last time it ran.
	 * *
	 * * RETURNS: (void)
	 * *
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs after super, so the action bar navigation is already in place and this layout fills
		// only the content area.
		setContentView(R.layout.activity_teams);

	} // END onCreate

} // END HESTeamsActivity
