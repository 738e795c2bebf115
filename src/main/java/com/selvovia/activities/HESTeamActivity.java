/*
 * Team screen that, after the base class registers the context, only inflates the activity_team
 * layout; unlike HESTeamsActivity it has no navigation drop-down.
 */
package com.selvovia.activities;

import android.os.Bundle;

import com.selvovia.android_hes_library.R;

public class HESTeamActivity extends HESBaseActivity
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

		// All content comes from the layout; no intent extras are read.
		setContentView(R.layout.activity_team);

	} // END onCreate

	
} // END HESTeamActivity
