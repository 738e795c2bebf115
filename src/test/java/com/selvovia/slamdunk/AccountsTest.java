/*
 * Robolectric tests of the accounts screen against the test server: listing the signed-in users,
 * switching user on tap, removing accounts through the long-press confirmation, and adding one
 * through the login screen. Two users are signed in first so the list has two rows, and rows are
 * found by user id through rowOf rather than by a fixed position.
 */
package com.selvovia.slamdunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvovia.application.HESApp;
import com.selvovia.slamdunk.activities.AccountsActivity;
import com.selvovia.slamdunk.activities.LoginActivity;
import com.selvovia.util.Model;

import org.junit.Test;

public class AccountsTest extends AppTestCase {

	/**
	 * Each sign-in adds a stored user; the second makes user 8 the current one, as the ticker
	 * checks below show.
	 */
	private AccountsActivity openAccountsOfJordanAndCasey() {
		signInJordan();
		signIn("casey@example.com", "dunk");
		return launch(AccountsActivity.class);
	}

	/**
	 * Linear search over the adapter's items by their id value; fails the test instead of
	 * returning a position when no row matches.
	 */
	private int rowOf(ListView list, String id) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((Model) list.getItemAtPosition(i)).getValue("id").equals(id)) return i;
		}
		throw new AssertionError("no account " + id);
	}

	private void longPressAndAnswerYes(ListView list, int position) {
		// Calls the listener directly, passing position as both position and id;
		// getChildAt(position) is the row's view only while the list's first child is row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		AlertDialog confirm = dialog("Remove Account");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive click posted to the main looper before the caller checks the
		// current user.
		idle();
	}

	@Test
	public void listsAccountsAndSwitchesUserOnTap() {
		AccountsActivity activity = openAccountsOfJordanAndCasey();
		ListView list = shownList(activity, R.id.lstAccounts);
		assertEquals(2, list.getCount());
		assertEquals("Jordan Reed", rowText(list, rowOf(list, "7"), R.id.list_item_account_textViewFullName));
		assertEquals("jordan@example.com", rowText(list, rowOf(list, "7"), R.id.list_item_account_textViewEmail));
		// The ticker marks the current user, so it shows only on user 8's row.
		assertEquals(View.GONE, list.getChildAt(rowOf(list, "7")).findViewById(R.id.list_item_account_imageViewTicker).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(rowOf(list, "8")).findViewById(R.id.list_item_account_imageViewTicker).getVisibility());

		shadowOf(list).performItemClick(rowOf(list, "7"));
		assertEquals("7", HESApp.user.getValue("id"));
		// The newly current user's drop-down has seven entries, the full menu.
		assertEquals(7, activity.getSupportActionBar().getNavigationItemCount());
	}

	@Test
	public void recycledRowOfAnAccountWithoutPhotoShowsTheBlankHolder() throws Exception {
		seedRow("users", 8).remove("photo_path");
		ListView list = shownList(openAccountsOfJordanAndCasey(), R.id.lstAccounts);
		View jordanRow = list.getChildAt(rowOf(list, "7"));
		final ImageView photo = (ImageView) jordanRow.findViewById(R.id.list_item_account_imageViewPhoto);
		// Waits until the loaded photo has replaced the blank holder on user 7's row, so the row
		// being recycled really shows a photo.
		waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.recipe_blank_holder);
		// Recycles user 7's row for user 8, whose photo_path was removed; the adapter must put
		// back the blank holder rather than keep the old photo.
		list.getAdapter().getView(rowOf(list, "8"), jordanRow, list);
		assertEquals(R.drawable.recipe_blank_holder, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void removingTheCurrentUserLoadsAnotherAndTheLastOpensLogin() {
		AccountsActivity activity = openAccountsOfJordanAndCasey();
		ListView list = shownList(activity, R.id.lstAccounts);

		// Removing the current user makes the remaining one current and rebuilds the list with one
		// row; removing the last opens the login screen and leaves no stored users.
		longPressAndAnswerYes(list, rowOf(list, "8"));
		assertEquals("7", HESApp.user.getValue("id"));
		list = shownList(activity, R.id.lstAccounts);
		assertEquals(1, list.getCount());

		longPressAndAnswerYes(list, 0);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(0, HESApp.getData("user", false).size());
	}

	@Test
	public void addAccountOpensLoginAndSigningInAddsAUser() {
		signInJordan();
		AccountsActivity activity = launch(AccountsActivity.class);
		// Menu item 1 opens the login screen with FROM_ACCOUNTS set, and signing in there leaves
		// two stored users.
		shadowOf(activity).clickMenuItem(1);
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("FROM_ACCOUNTS", false));

		launch(LoginActivity.class, login).onSignIn("casey@example.com", "dunk");
		// Waiting for the next screen also lets the sign-in finish before the store is counted.
		nextStarted();
		assertEquals(2, HESApp.getData("user", false).size());
	}
}
