/*
 * Home screen that shows the recipe assigned to today. A recipe matches when its "day" field
 * equals the current date's day number from Utilities.getDayNumberFromDate, turned into a String.
 * refreshRecipes posts a Refresher to the UI thread, which finds the recipe and gives it to
 * whichever of the two fragments the layout contains, or shows an error dialog when none matches.
 * onCreate only locates the fragments and never starts a refresh, so something else must call
 * refreshRecipes.
 */
package com.selvovia.activities;

import android.os.Bundle;
import android.util.Log;

import com.selvovia.android_hes_library.R;
import com.selvovia.application.HESApp;
import com.selvovia.fragments.RecipeFragment;
import com.selvovia.fragments.RecipeHomeFragment;
import com.selvovia.util.Model;
import com.selvovia.util.Utilities;

import java.util.Date;

/**
 * Home activity that shows the recipe of the day.
 */
public class HESRecipesActivity extends HESHomeActivity
{
    protected RecipeHomeFragment recipeHomeFragment;
    protected RecipeFragment recipeFragment;
    protected Model recipeOfDay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipes);

        // Either fragment may be absent from a given layout, so both references may be null and
        // Refresher checks each one.
        recipeFragment = (RecipeFragment) getSupportFragmentManager().findFragmentById(R.id.frag_recipe);
        recipeHomeFragment = (RecipeHomeFragment) getSupportFragmentManager().findFragmentById(R.id.frag_recipe_home);
    }

    /*
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * * NAME: getDateString
     * *
     * * DESCRIPTION: This method creates a day string from the day number
     * * of the current date.
     * *
     * * ARGUMENTS: (none)
     * *
     * * RETURNS: (String):
     * The day string.
     * *
     */
    protected String getDateString()
    {
        Date date = new Date();

        // Gets the day number of the date.
        String dateString = String.valueOf(Utilities.getDayNumberFromDate(date));

        // Computed from the current time on each call, so the lookup and the log message each read
        // the clock separately.
        return dateString;
    } // END getDateString

    /*
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * * NAME: getRecipeOfDay
     * *
     * * DESCRIPTION: Finds today's recipe.
     * *
     * * ARGUMENTS: (none)
     * *
     * * RETURNS: Model
     * Today's recipe or null if not found.
     * *
     */
    protected Model getRecipeOfDay()
    {
        // Gets the recipe of the day.
        String dateString = getDateString();
        // Matched as text: day number 42 becomes "42" and finds only a model whose "day" value is
        // exactly "42".
        return HESApp.getData("recipe", false).findModel("day", dateString);
    } // END getRecipeOfDay

    protected void refreshRecipes()
    {
        // Can be called from any thread; the lookup and fragment updates then happen on the UI
        // thread.
        runOnUiThread(new Refresher());
    } // END refreshRecipes

    // //////////// //
    // INNER CLASSES //
    // //////////// //

    protected class Refresher implements Runnable
    {
        @Override
        public void run()
        {
            // Stored in the field so subclasses can use the last recipe found; on failure it
            // becomes null.
            recipeOfDay = getRecipeOfDay();

            if (recipeOfDay != null) {
                if (recipeFragment != null) {
                    recipeFragment.setRecipe(recipeOfDay);
                }
                if (recipeHomeFragment != null) {
                    recipeHomeFragment.setRecipeOfDay(recipeOfDay);
                }
            }
            else {
                // Notify the user of the issue
                runOnUiThread(new ShowError("Unable to load recipe of the day."));

                // The day shown here is what the lookup searched for, which helps match it against
                // the stored data.
                Log.e("HESRecipesActivity", "Unable to find recipe of day! Day:" + getDateString());
            }
        }
    } // END Refresher

} // END HESRecipesActivity
