/*
 * Lists every stored user account, letting a tap switch the active user and a long press remove
 * one after a confirmation dialog. Both paths rebuild the static HESApp.appMenu from the
 * application and ask the hosting HESHomeActivity to redraw its navigation menu, since optional
 * menu items depend on the active user's promotion. Removal rewrites the "user" store, and
 * removing the last account deletes the store and opens LoginActivity. The host must be an
 * HESHomeActivity and the application an HESHApp, as both are cast.
 */
package com.selvovia.slamdunk.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvovia.activities.HESHomeActivity;
import com.selvovia.application.HESApp;
import com.selvovia.fragments.AccountsFragment;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.activities.LoginActivity;
import com.selvovia.slamdunk.adapters.AccountsAdapter;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.util.Model;
import com.selvovia.util.ModelStore;

public class SlamDunkAccountsFragment extends AccountsFragment {
	ListView lstAccounts;
	AccountsAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class inflates the layout, which must contain lstAccounts for the lookup below.
		view = super.onCreateView(inflater, container, savedInstanceState);		
		
		lstAccounts = (ListView) view.findViewById(R.id.lstAccounts);
		Log.e("CCAccountsFragment", "Accounts size: " + SlamDunkApp.getData("user", false).models.size());
		// The adapter is built directly on the store's models list, so the rows reflect that list
		// as it stands.
		adapter = new AccountsAdapter(getActivity(), SlamDunkApp.getData("user", false).models);
		lstAccounts.setAdapter(adapter);
		lstAccounts.setOnItemClickListener(new OnAccountClick());
		lstAccounts.setOnItemLongClickListener(new OnAccountLongClick());
	    return view;
	}
	
	class OnAccountClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Switches the active user by id, then redraws rows against the same list before
			// refreshing the menu for the new user's promotion.
			SlamDunkApp.loadUser(((Model) lstAccounts.getItemAtPosition(position)).getValue("id"));
			adapter.notifyDataSetChanged();
			HESApp.appMenu = ((HESApp)getActivity().getApplication()).getAppMenu();
			((HESHomeActivity) getActivity()).createNavMenu();
		}
	}
		
	class OnAccountLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final Model user = (Model) lstAccounts.getItemAtPosition(position);

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
			// set title
			alertBuilder.setTitle("Remove Account");
			// set dialog message
			alertBuilder.setMessage("Are you sure you want to remove " + user.getValue("email") + "?").setCancelable(false)
					.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).setPositiveButton("YES", new RemoveAccount(user));

			AlertDialog alertDialog = alertBuilder.create();

			alertDialog.show();
			// Returning true consumes the long press, so no regular click follows it.
			return true;
		}
	}

	class RemoveAccount implements android.content.DialogInterface.OnClickListener {

		Model user;
		
		public RemoveAccount(Model u) {
			user = u;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			boolean isCurrentUser = false;
			// Decided by id before removal so the code below knows whether a new active user must
			// be loaded.
			if(user.getValue("id").equals(SlamDunkApp.user.getValue("id"))) {
				isCurrentUser = true;
			}
			
			ModelStore users = SlamDunkApp.getData("user", false);
			
			// Find index in array for removal
			int index = users.findModelIndex("id", user.getValue("id"));
		
			// Remove the specified user and re-save
			users.removeModel(index);
			// Only a non-empty store is saved; the empty case deletes the store in the branch
			// below instead.
			if (users.size() > 0) {
				users.save(true);
			}

			// If no users remain go to login, otherwise reload the list (and another user if the current one was removed)
			if (users.size() == 0) {
				users.deleteStore();
				Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing LoginActivity in
				// the back stack.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(loginIntent);
			} else {
				if(isCurrentUser) {
					// The first remaining account becomes active; removing current user A from [A,
					// B, C] leaves [B, C] and loads B.
					SlamDunkApp.loadUser(users.getModel(0).getValue("id"));
				}
				// A fresh adapter is attached instead of notifying the old one, so the list is
				// rebound to the store after removal.
				adapter = new AccountsAdapter(getActivity(), users.models);
				lstAccounts.setAdapter(adapter);
				HESApp.appMenu = ((HESApp)getActivity().getApplication()).getAppMenu();
				((HESHomeActivity) getActivity()).createNavMenu();			
			}
		}
	}
}
