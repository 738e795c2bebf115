/*
 * Shows one recipe chosen by the id in the RECIPE_ID extra and lets the user share it. onCreate
 * looks the id up in HESApp's "recipe" data, puts the title on the action bar and passes the model
 * to the RecipeFragment in the layout; if the extra is missing or no recipe matches, it logs and
 * finishes. The options menu builds a share intent from the same recipe's title and content, and
 * the up arrow acts like Back.
 */
package com.selvovia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.selvovia.android_hes_library.R;
import com.selvovia.application.HESApp;
import com.selvovia.fragments.RecipeFragment;
import com.selvovia.util.Model;

/**
 * Stand alone activity that displays a single recipe.
 */
public class HESRecipeActivity extends HESBaseActivity
{
	/**
	 * Callers such as HESRecipeSearchActivity put the recipe's "id" value here as a String.
	 */
	public static final String RECIPE_ID_EXTRA = "RECIPE_ID";
	protected RecipeFragment rf;
	protected Model recipe;
	protected String recipeId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe);

		// Don't show extra actions
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);

		// Get the recipeID that was passed to the activity.
		if (getIntent().hasExtra(RECIPE_ID_EXTRA)) {
			// The recipe is found by matching this string against each model's "id" field.
			recipeId = getIntent().getStringExtra(RECIPE_ID_EXTRA);

			// Find the recipe in the store
			recipe = HESApp.getData("recipe", false).findModel("id", recipeId);

			if (recipe != null) {
				bar.setTitle(recipe.getValue("title"));

				// Show the recipe
				rf = (RecipeFragment) getSupportFragmentManager().findFragmentById(R.id.frag_recipe);
				// The layout must declare frag_recipe as a RecipeFragment for this cast and call
				// to succeed.
				rf.setRecipe(recipe);
			}
			else {
				Log.e("HESRecipeActivity", "Recipe with id:" + recipeId + " was not found!");

				// Exit the activity. The recipe will not be shown to the user.
				finish();
			}
		}
		else {
			Log.e("HESRecipeActivity", "No recipe id passed!");

			// Exit the activity. The recipe will not be shown to the user.
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate this menu from XML
		getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);

		// Set up the share action provider
		MenuItem actionItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
		ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();

		// Configure the intent that is shared
		actionProvider.setShareIntent(getDefaultShareIntent());

		return true;
	} // END onCreateOptionsMenu

	/**
	 * Uses the recipe found in onCreate; it is called when the share menu is set up.
	 */
	public Intent getDefaultShareIntent()
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);

		// Turns list items into bullet lines before HTML parsing: "<li>Salt</li>" becomes "*
		// Salt<br/>", so each entry stays on its own line in the shared text.
		String content = recipe.getValue("content").replace("<li>", "* ").replace("</li>", "<br/>");
		// Html.fromHtml yields styled text, so the extra holds the parsed content rather than the
		// raw markup.
		sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html><body>" + content + "</body></html>"));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, recipe.getValue("title"));
		sendIntent.setType("text/html");

		return sendIntent;
	} // END getDefaultShareIntent

	// The Back button was selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		// After handling the up arrow, the result still comes from the superclass.
		return super.onOptionsItemSelected(item);
	} // END onOptionsItemSelected

} // END HESRecipeActivity
