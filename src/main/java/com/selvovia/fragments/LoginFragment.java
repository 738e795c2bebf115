/*
 * Shows an email-and-password sign-in form and hands what the user typed to the host activity,
 * which must implement OnSignInListener. onAttach casts the activity to that listener and fails
 * fast otherwise. onCreateView inflates the layout and wires the sign-in button. A click reads
 * both fields and calls the listener.
 */
package com.selvovia.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvovia.android_hes_library.R;

public class LoginFragment extends SherlockFragment {
	protected OnSignInListener onSignIn;
	protected View view;
	protected EditText txtEmail;
	protected EditText txtPassword;
	protected Button signIn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_login, container, false);

		signIn = (Button) view.findViewById(R.id.f_login_btnSignin);
		signIn.setOnClickListener(new OnSignInClicked());

		txtEmail = (EditText) view.findViewById(R.id.f_login_txtEmail);
		txtPassword = (EditText) view.findViewById(R.id.f_login_txtPassword);

		TextView noticeTextView = (TextView) view
				.findViewById(R.id.f_login_requires);
		// The notice text is stored as HTML in a string resource, so Html.fromHtml turns its
		// markup into styled text before display.
		noticeTextView.setText(Html.fromHtml(getResources().getString(
				R.string.f_login_requires_text)));

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fragment attaches before onCreateView runs, so the listener is set before the button
		// can be clicked.
		try {
			onSignIn = (OnSignInListener) activity;
		} catch (ClassCastException e) {
			// The cast failure is rethrown with a message that names the interface the host
			// activity is missing.
			throw new ClassCastException(activity.toString()
					+ " must implement LoginFragment.OnSignInListener");
		}
	}

	public class OnSignInClicked implements OnClickListener {

		@Override
		public void onClick(View clickedView) {
			// Both values are passed exactly as typed, including when they are empty; no checking
			// happens here.
			String email = txtEmail.getText().toString();
			String pass = txtPassword.getText().toString();
			onSignIn.onSignIn(email, pass);
		}
	}

	public interface OnSignInListener {
		public void onSignIn(String email, String password);
	}
}
