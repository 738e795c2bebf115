/*
 * Lists recipes with an optional starting filter and live text search, and opens the one tapped.
 * onCreate reads a filter key, value and exact-match flag from the intent and passes them to the
 * RecipeSearchFragment; the action bar search view then sends every text change to the same
 * fragment through setSearch. When the fragment reports a click, the recipe is shown in a
 * RecipeFragment beside the list if the layout has one, otherwise HESRecipeActivity opens with the
 * recipe's id.
 */
package com.selvovia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.selvovia.android_hes_library.R;
import com.selvovia.fragments.RecipeFragment;
import com.selvovia.fragments.RecipeSearchFragment;
import com.selvovia.util.Model;

/**
 * Stand alone activity that displays a list of recipes matching a search.
 */
public class HESRecipeSearchActivity extends HESBaseActivity implements RecipeSearchFragment.OnRecipeClickListener, SearchView.OnQueryTextListener
{
    /**
     * Filtering starts only when the key extra is present; a missing value arrives as null and the
     * exact flag defaults to false.
     */
    public static final String FILTER_KEY_EXTRA = "filter_key";
    public static final String FILTER_VALUE_EXTRA = "filter_value";
    public static final String FILTER_EXACT_EXTRA = "filter_exact";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_search);

        // Don't show extra actions
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("Recipes");
        
        // Filter recipes
        if (getIntent().hasExtra(FILTER_KEY_EXTRA)) {
        	RecipeSearchFragment rsf = (RecipeSearchFragment) getSupportFragmentManager().findFragmentById(R.id.frag_search);
        	// The fragment exists only if the layout declares frag_search; without it no filter is
        	// applied and the error is only logged.
        	if (rsf != null) {
        		rsf.setFilter(getIntent().getStringExtra(FILTER_KEY_EXTRA), getIntent().getStringExtra(FILTER_VALUE_EXTRA), getIntent().getBooleanExtra(FILTER_EXACT_EXTRA, false));
        	}
        	else {
        		Log.e("HESRecipeSearchActivity", "Recipe Search Fragment not found!");
        	}
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// The action bar's themed context makes the search field match the bar's styling.
    	SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
    	searchView.setQueryHint("Search for recipes:");
    	searchView.setOnQueryTextListener( this );

    	// The collapse flag shows the search as an icon that expands into the field when tapped.
    	menu.add("Search")
    	.setActionView(searchView)
    	.setIcon(R.drawable.abs__ic_search)
    	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    	return true;
    }

    // The Back button was selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                    onBackPressed();                    
                    break;
        }
        return super.onOptionsItemSelected(item);
    } // END onOptionsItemSelected

    // Listen for recipe clicks
	@Override
	public void recipeClicked(Model recipe) {
		// Open up this recipe
    	if (findViewById(R.id.frag_recipe) != null) {
        	// Recipe is already visible, simply set to matching recipe
			RecipeFragment rf = (RecipeFragment) getSupportFragmentManager().findFragmentById(R.id.frag_recipe);
			// Updating the side fragment keeps the user on this screen instead of starting a new
			// one.
			rf.setRecipe(recipe);
    	}
    	else {
    		// Open a new activity for this recipe
			Intent intent = new Intent(this, HESRecipeActivity.class);
			// Only the id is passed; HESRecipeActivity looks the recipe up again in the store.
			intent.putExtra(HESRecipeActivity.RECIPE_ID_EXTRA, recipe.getValue("id"));
			startActivity(intent);
    	}
	} // END recipeClicked

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Submitting is consumed and does nothing more, since the list already follows every
		// keystroke.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
    	// Called on every change, including when the text is cleared, so an empty string also
    	// reaches setSearch.
    	RecipeSearchFragment rsf = (RecipeSearchFragment) getSupportFragmentManager().findFragmentById(R.id.frag_search);
    	if (rsf != null) {
    		rsf.setSearch(newText);
    	}
    	else {
    		Log.e("HESRecipeSearchActivity", "Recipe Search Fragment is null!");
    	}

		return true;
	}
	
} // END HESRecipeSearchActivity
