/*
 * Exercises the tips list and tip screen, the recipes screen, recipe search with course filters
 * and the single-recipe screen. It launches activities under Robolectric after signing in as a
 * seeded user, then asserts on list rows, the intents each click starts and the extras they carry.
 * Seed rows are edited before a refresh or launch to check that changed or missing data reaches
 * the screen. Screens given an unknown id are expected to finish themselves.
 */
package com.selvovia.slamdunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovia.activities.HESRecipeActivity;
import com.selvovia.activities.HESRecipeSearchActivity;
import com.selvovia.activities.HESTipActivity;
import com.selvovia.slamdunk.activities.RecipesActivity;
import com.selvovia.slamdunk.activities.TipsActivity;
import com.selvovia.util.Model;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TipsAndRecipesTest extends AppTestCase {

	@Test
	public void tipsListUpToTodayNewestFirstAndOpensTheTip() throws Exception {
		signInJordan();
		TipsActivity tips = launch(TipsActivity.class);
		ListView list = shownList(tips, R.id.tips_listViewTipsList);
		// Five tips are listed, newest first, so the oldest ("Warm Up") is row 4.
		assertEquals(5, list.getCount());
		assertEquals("Eat the Rainbow", rowText(list, 0, R.id.list_item_tips_textViewTitle));
		assertEquals("A short read on eat the rainbow.", rowText(list, 0, R.id.list_item_tips_textViewContent));
		assertEquals("Warm Up", rowText(list, 4, R.id.list_item_tips_textViewTitle));
		// The header month is derived from tip 11's seed date with the same pattern, so the
		// assertion follows the seed instead of a fixed string.
		String month = new java.text.SimpleDateFormat("MMMM yyyy").format(
				com.selvovia.util.Utilities.parseShortDateString(seedRow("tips", 11).getString("date")));
		assertEquals(month, rowText(list, 0, R.id.list_item_tipsheader_textViewMonthYear));

		// The tip is renamed and its updated_at changed, then menu item 1 refreshes the list until
		// the new title is on top.
		seedRow("tips", 11).put("title", "Eat More Greens").put("updated_at", "later");
		shadowOf(tips).clickMenuItem(1);
		waitFor(() -> "Eat More Greens".equals(((Model) shownList(tips, R.id.tips_listViewTipsList).getItemAtPosition(0)).getValue("title")));

		shadowOf(shownList(tips, R.id.tips_listViewTipsList)).performItemClick(0);
		Intent opened = nextStarted();
		assertEquals(HESTipActivity.class.getName(), opened.getComponent().getClassName());
		HESTipActivity tip = launch(HESTipActivity.class, opened);
		assertEquals("Eat More Greens", tip.getSupportActionBar().getTitle());
		assertEquals("Eat More Greens", text(tip, R.id.tips_screen_textViewName));
		// The home button finishes the tip screen.
		shadowOf(tip).clickMenuItem(android.R.id.home);
		assertTrue(tip.isFinishing());
	}

	@Test
	public void unknownTipClosesTheScreen() {
		signInJordan();
		launch(TipsActivity.class);
		// Tip 999 is not in the data, so the screen finishes at once.
		HESTipActivity tip = launch(HESTipActivity.class, new Intent(app, HESTipActivity.class).putExtra("TIP_ID", "999"));
		assertTrue(tip.isFinishing());
	}

	@Test
	public void recipesShowTheRecipeOfTheDayAndCourseButtonsSearch() {
		signInJordan();
		RecipesActivity recipes = launch(RecipesActivity.class);
		// Recipe 21 is the recipe of the day; tapping its frame opens recipe 21.
		waitFor(() -> "Berry Oat Bowl".equals(text(recipes, R.id.txt_recipe_of_day_name)));
		recipes.findViewById(R.id.frame_recipe_of_day).performClick();
		assertEquals("21", nextStarted().getStringExtra(HESRecipeActivity.RECIPE_ID_EXTRA));

		// The dinner button opens the search with two dinner recipes, showing minutes and
		// servings.
		recipes.findViewById(R.id.btnDinner).performClick();
		Intent dinner = nextStarted();
		assertEquals(HESRecipeSearchActivity.class.getName(), dinner.getComponent().getClassName());
		HESRecipeSearchActivity search = launch(HESRecipeSearchActivity.class, dinner);
		ListView list = (ListView) search.findViewById(R.id.recipe_search_list);
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		assertEquals("Baked Salmon", rowText(list, 0, R.id.list_item_recipe_textViewName));
		assertEquals("Minutes: 30 Servings: 4", rowText(list, 0, R.id.list_item_recipe_textViewTimeAndServing));
		assertEquals("Bean Chili", rowText(list, 1, R.id.list_item_recipe_textViewName));

		// Filtering ignores case: "CHILI" keeps only Bean Chili. The empty query restores both
		// rows, and row 1 is id 25.
		search.onQueryTextChange("CHILI");
		assertEquals(1, list.getAdapter().getCount());
		search.onQueryTextChange("pizza");
		assertEquals(0, list.getAdapter().getCount());
		search.onQueryTextChange("");
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(1);
		assertEquals("25", nextStarted().getStringExtra(HESRecipeActivity.RECIPE_ID_EXTRA));

		// The All button lists all five recipes, starting with "Apple Slices".
		recipes.findViewById(R.id.btnAll).performClick();
		HESRecipeSearchActivity all = launch(HESRecipeSearchActivity.class, nextStarted());
		ListView allList = (ListView) all.findViewById(R.id.recipe_search_list);
		assertEquals(5, allList.getAdapter().getCount());
		assertEquals("Apple Slices", ((Model) allList.getAdapter().getItem(0)).getValue("title"));
	}

	@Test
	public void noRecipeOfTheDayShowsError() throws Exception {
		// Recipe 21's day becomes 0, so there is no recipe of the day and the Error dialog shows.
		seedRow("recipes", 21).put("day", "0");
		signInJordan();
		launch(RecipesActivity.class);
		assertEquals("Unable to load recipe of the day.", message(dialog("Error")));
	}

	/**
	 * Counts recipes whose course matches value. With exact false, "Dinn" matches both dinner
	 * recipes; with exact true it matches none.
	 */
	private int searchCount(String value, boolean exact) {
		Intent intent = new Intent(app, HESRecipeSearchActivity.class)
				.putExtra(HESRecipeSearchActivity.FILTER_KEY_EXTRA, "course")
				.putExtra(HESRecipeSearchActivity.FILTER_VALUE_EXTRA, value)
				.putExtra(HESRecipeSearchActivity.FILTER_EXACT_EXTRA, exact);
		return ((ListView) launch(HESRecipeSearchActivity.class, intent).findViewById(R.id.recipe_search_list)).getAdapter().getCount();
	}

	@Test
	public void exactAndPartialFilters() {
		signInJordan();
		launch(RecipesActivity.class);
		assertEquals(2, searchCount("Dinn", false));
		assertEquals(0, searchCount("Dinn", true));
		assertEquals(2, searchCount("Dinner", true));
	}

	@Test
	public void recipeShowsAndSharesOrClosesWhenUnknown() {
		signInJordan();
		launch(RecipesActivity.class);
		HESRecipeActivity recipe = launch(HESRecipeActivity.class,
				new Intent(app, HESRecipeActivity.class).putExtra(HESRecipeActivity.RECIPE_ID_EXTRA, "23"));
		assertEquals("Baked Salmon", recipe.getSupportActionBar().getTitle());
		assertEquals("Baked Salmon", text(recipe, R.id.recipe_screen_textViewName));
		// The share intent takes the title as its subject and the text including "* Fresh baked
		// salmon".
		Intent share = recipe.getDefaultShareIntent();
		assertEquals("Baked Salmon", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("* Fresh baked salmon"));
		assertFalse(recipe.isFinishing());
		shadowOf(recipe).clickMenuItem(android.R.id.home);
		assertTrue(recipe.isFinishing());

		// A device never shows an activity that finishes in onCreate, so only onCreate runs here.
		assertTrue(Robolectric.buildActivity(HESRecipeActivity.class, new Intent(app, HESRecipeActivity.class)
				.putExtra(HESRecipeActivity.RECIPE_ID_EXTRA, "999")).create().get().isFinishing());
		// Without a recipe id extra, the screen also finishes in onCreate.
		assertTrue(Robolectric.buildActivity(HESRecipeActivity.class).create().get().isFinishing());
	}
}
