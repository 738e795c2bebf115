/*
 * Inflates fragment_accounts into the protected view field and returns it, so subclasses can reach
 * the inflated widgets once onCreateView has run.
 */
package com.selvovia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvovia.android_hes_library.R;

/**
 * Base of the stored accounts list: inflates the layout holding lstAccounts.
 */
public class AccountsFragment extends SherlockFragment {
	/**
	 * Null until onCreateView has run; set again each time the view is rebuilt.
	 */
	protected View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_accounts, container, false);
		return view;
	}
}
