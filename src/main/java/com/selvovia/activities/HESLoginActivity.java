/*
 * Sign-in screen: shows the LoginFragment of activity_login and is its OnSignInListener; the
 * subclass gives onSignIn.
 */
package com.selvovia.activities;

import android.os.Bundle;

import com.selvovia.android_hes_library.R;
import com.selvovia.fragments.LoginFragment;

public abstract class HESLoginActivity extends HESBaseActivity implements LoginFragment.OnSignInListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}
}
