/*
 * Tests the navigation drop-down built from HESApp.appMenu and the data loading of HESApp.loadData
 * and forceRefreshData. The Load helper records which NetworkHandler callbacks ran; the sync tests
 * change the server's seed rows between loads and read the outcome back through the stored
 * ModelStore, showing when a load is answered from the store and when it fetches changes from the
 * server.
 */
package com.selvovia.slamdunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvovia.application.HESApp;
import com.selvovia.slamdunk.activities.LogActivity;
import com.selvovia.slamdunk.activities.ProfileActivity;
import com.selvovia.slamdunk.activities.TipsActivity;
import com.selvovia.util.AppMenuItem;
import com.selvovia.util.ModelStore;
import com.selvovia.util.NetworkHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class NavigationAndSyncTest extends AppTestCase {

	/**
	 * Menu names in order, compared as the list's toString.
	 */
	private List<String> menuNames() {
		List<String> names = new ArrayList<String>();
		for (AppMenuItem item : HESApp.appMenu) names.add(item.menuName);
		return names;
	}

	@Test
	public void dropDownListsTheMenuAndOpensThePickedScreen() {
		signInJordan();
		LogActivity log = launch(LogActivity.class);
		assertEquals("[Record, Tips, Scoreboard, Teams, Recipes, Profile, Accounts]", menuNames().toString());
		assertEquals(7, log.getSupportActionBar().getNavigationItemCount());

		// Item 1 is Tips; picking it starts that screen and finishes the current one.
		log.onNavigationItemSelected(1, 1);
		assertEquals(TipsActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(log.isFinishing());
	}

	@Test
	public void teamsAndRecipesNeedAPromotionWithTheirFlags() throws Exception {
		// Turning both flags off drops Teams and Recipes; a user with no promotion at all gets the
		// same five-item menu.
		JSONObject promotion = seedRow("users", 8).getJSONObject("promotion");
		promotion.put("has_team_competition", false).put("has_recipes", false);
		if (signIn("casey@example.com", "dunk") != null) throw new AssertionError();
		launch(LogActivity.class);
		assertEquals("[Record, Tips, Scoreboard, Profile, Accounts]", menuNames().toString());

		seedRow("users", 7).put("promotion", JSONObject.NULL);
		signInJordan();
		launch(LogActivity.class);
		assertEquals("[Record, Tips, Scoreboard, Profile, Accounts]", menuNames().toString());
		assertEquals("Jordan Reed", text(launch(ProfileActivity.class), R.id.profileName));
	}

	/** Loads like the screens do and records which callbacks ran. */
	private class Load extends NetworkHandler {
		/**
		 * done is set on success and on failure, so run can wait on it alone.
		 */
		boolean pre, done;
		String failed;

		public void onPreExecute() { pre = true; }
		public void onSuccess() { done = true; }
		public void onFail(String err) { failed = err; done = true; }

		Load run(String type, String url, boolean force) {
			// Both paths pass the same flags; only force chooses forceRefreshData.
			if (force) HESApp.forceRefreshData(type, url, app, true, this, true, true);
			else HESApp.loadData(type, url, app, true, this, true, true);
			waitFor(() -> done);
			return this;
		}
	}

	private List<String> tipTitles() {
		List<String> titles = new ArrayList<String>();
		ModelStore tips = HESApp.getData("tip", true);
		for (int i = 0; i < tips.size(); i++) titles.add(tips.getModel(i).getValue("title"));
		return titles;
	}

	@Test
	public void firstLoadFetchesAndStoresThenAnswersFromTheStore() throws Exception {
		signInJordan();
		Load first = new Load().run("tip", "tips/compare", false);
		assertTrue(first.pre);
		assertNull(first.failed);
		// Six tips are stored after the first fetch.
		assertEquals(6, tipTitles().size());

		seedRow("tips", 11).put("title", "Changed").put("updated_at", "later");
		Load second = new Load().run("tip", "tips/compare", false);
		// The second load finds the tips stored and fresh, so it never calls onPreExecute and the
		// server's change is not seen.
		assertFalse(second.pre);
		assertFalse(tipTitles().contains("Changed"));
	}

	@Test
	public void compareAppliesNewChangedAndDeletedRows() throws Exception {
		signInJordan();
		new Load().run("tip", "tips/compare", false);
		seedRow("tips", 11).put("title", "Changed").put("updated_at", "later");
		// remove(1) deletes the second seed tip, the one titled Team Meals, and id 17 is a copy of
		// tip 13 added as a new row.
		server.data().getJSONArray("tips").remove(1);
		server.data().getJSONArray("tips").put(new JSONObject(seedRow("tips", 13).toString()).put("id", 17).put("title", "Brand New"));

		// A day old: loadData compares.
		ModelStore stored = HESApp.getData("tip", false);
		// 25 × 60 × 60 × 1000 = 90,000,000 ms, so the stored rows are 25 hours old.
		stored.setAll("fetched_time", String.valueOf(System.currentTimeMillis() - 25 * 60 * 60 * 1000L));
		stored.save();
		Load aged = new Load().run("tip", "tips/compare", false);
		assertTrue(aged.pre);
		List<String> titles = tipTitles();
		assertTrue(titles.contains("Changed"));
		assertTrue(titles.contains("Brand New"));
		assertFalse(titles.contains("Team Meals"));
		// Six again: the one deleted and the one added cancel out.
		assertEquals(6, titles.size());

		// Refresh compares at once.
		seedRow("tips", 13).put("title", "Refreshed").put("updated_at", "later");
		new Load().run("tip", "tips/compare", true);
		assertTrue(tipTitles().contains("Refreshed"));

		// A delete or change of a row not held here is passed over.
		ModelStore held = HESApp.getData("tip", false);
		held.compareUpdate(new JSONObject().put("id", 99).put("status", "D"));
		held.compareUpdate(new JSONObject().put("id", 99).put("status", "U").put("title", "Lost"));
		assertEquals(6, held.size());

		// Every row gone on the server leaves the store empty.
		server.data().put("tips", new org.json.JSONArray());
		// An empty compare is no failure and empties the store, unlike an empty first fetch in the
		// next test.
		assertNull(new Load().run("tip", "tips/compare", true).failed);
		assertEquals(0, tipTitles().size());
	}

	@Test
	public void emptyOrFailedFetchReachesOnFail() throws Exception {
		signInJordan();
		server.data().put("games", new org.json.JSONArray());
		// An empty first fetch fails with the no-data message; a stopped server gives the generic
		// error.
		assertEquals("No data found!", new Load().run("game", "games/compare", false).failed);
		server.stop();
		assertEquals("An unknown error has occurred...", new Load().run("team", "teams/compare", false).failed);
	}
}
