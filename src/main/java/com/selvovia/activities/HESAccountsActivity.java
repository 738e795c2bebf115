/*
 * Accounts screen with the navigation drop-down: shows the accounts fragment of activity_accounts
 * and is the OnSignInListener of a LoginFragment where the layout holds frag_login; the subclass
 * gives onSignIn.
 */
package com.selvovia.activities;

import android.os.Bundle;

import com.selvovia.android_hes_library.R;
import com.selvovia.fragments.LoginFragment;

public abstract class HESAccountsActivity extends HESHomeActivity implements LoginFragment.OnSignInListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accounts);
	}
}
