/*
 * Drives the scoreboard, teams, single-team, profile and library team screens under Robolectric.
 * Each test signs in as a seeded user, launches an activity and asserts on the views it fills from
 * the stub server's seed data. Tests that need other data edit server.data() or a seed row before
 * a launch or before a refresh through menu item 1, then wait for the screen to show the change.
 * The @Before hook clears a static selection so no test inherits the game an earlier one moved to.
 * The last test checks the date helpers and the date comparator directly, without a screen.
 */
package com.selvovia.slamdunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.selvovia.activities.HESTeamActivity;
import com.selvovia.activities.HESTeamsActivity;
import com.selvovia.slamdunk.activities.GamesActivity;
import com.selvovia.slamdunk.activities.ProfileActivity;
import com.selvovia.slamdunk.activities.TeamActivity;
import com.selvovia.slamdunk.activities.TeamsActivity;
import com.selvovia.util.Model;
import com.selvovia.util.ModelSort;
import com.selvovia.util.Utilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

public class ScoreboardAndTeamsTest extends AppTestCase {

	@Before
	public void forgetSelectedGame() throws Exception {
		// currentGame is static, so it outlives each activity; a left-arrow click in one test
		// would otherwise carry into the next. Reflection with a null target writes the static
		// field, and setAccessible lets set() work even if the field is not public.
		Field currentGame = GamesActivity.class.getDeclaredField("currentGame");
		currentGame.setAccessible(true);
		currentGame.set(null, null);
	}

	/**
	 * Compares light images by the resource id their drawable was created from, so they can be
	 * matched against R.drawable constants. The id must name an ImageView that already has a
	 * drawable, or the cast or shadow lookup fails.
	 */
	private int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Returns only after both the first team name and the scoop text are non-empty, so callers
	 * start from a loaded scoreboard.
	 */
	private GamesActivity openScoreboard() {
		signInJordan();
		final GamesActivity games = launch(GamesActivity.class);
		waitFor(() -> text(games, R.id.txtTeam1).length() > 0 && text(games, R.id.txtScoop).length() > 0);
		return games;
	}

	@Test
	public void scoreboardShowsTheLatestGameAndArrowsMoveBetweenGames() {
		GamesActivity games = openScoreboard();
		assertEquals("Court Kings", text(games, R.id.txtTeam1));
		assertEquals("Hoop Heroes", text(games, R.id.txtTeam2));
		// The score 47 fills three light digits: the unused hundreds digit is lightempty, then
		// light4 and light7.
		assertEquals(R.drawable.lightempty, image(games, R.id.imgTeam1ScoreDigit1));
		assertEquals(R.drawable.light4, image(games, R.id.imgTeam1ScoreDigit2));
		assertEquals(R.drawable.light7, image(games, R.id.imgTeam1ScoreDigit3));
		assertEquals("Casey Park", text(games, R.id.txtTeam1Member1));
		assertEquals("12", text(games, R.id.txtTeam1MemberScore1));
		assertEquals("1-3-0", text(games, R.id.txtTeam1WLT));
		assertEquals("38.1", text(games, R.id.txtTeam2PPG));
		assertEquals("48", text(games, R.id.txtTeam2FG));
		assertEquals("1", text(games, R.id.txtTeam2Place));
		// On this ongoing game team 2's MVP is dashes; the finished game reached with the left
		// arrow names MVPs for both teams.
		assertEquals("----------", text(games, R.id.txtTeam2MVP));
		assertEquals(View.GONE, visibility(games, R.id.txtGameOver));
		assertEquals(View.VISIBLE, visibility(games, R.id.layoutShotClock));
		assertEquals(R.drawable.shot_clock_light_1, image(games, R.id.imgShotClockHour1));
		assertEquals(R.drawable.shot_clock_light_9, image(games, R.id.imgShotClockHour2));
		assertEquals(R.drawable.shot_clock_light_5, image(games, R.id.imgShotClockMin1));
		// The scoop comes from one of two seed texts, so only their openings are matched.
		assertTrue(text(games, R.id.txtScoop).matches("Drink a glass.*|Take the stairs.*"));
		// The arrow checks wait until clockDelta has been stored in the activity's preferences.
		waitFor(() -> games.getPreferences(Context.MODE_PRIVATE).contains("clockDelta"));
		// The latest game has no newer game to its right, so only the left arrow shows.
		assertEquals(View.VISIBLE, visibility(games, R.id.imgLeft));
		assertEquals(View.GONE, visibility(games, R.id.imgRight));

		games.findViewById(R.id.imgLeft).performClick();
		// idle() runs before the asserts so the click's view updates are applied.
		idle();
		assertEquals("Hoop Heroes", text(games, R.id.txtTeam1));
		// The older game is over: the game-over label replaces the shot clock.
		assertEquals(View.VISIBLE, visibility(games, R.id.txtGameOver));
		assertEquals(View.GONE, visibility(games, R.id.layoutShotClock));
		assertEquals("Jordan Reed", text(games, R.id.txtTeam1MVP));
		assertEquals("Casey Park", text(games, R.id.txtTeam2MVP));
		// Team 1's score here reaches the hundreds, so its first digit is light1 rather than
		// lightempty.
		assertEquals(R.drawable.light1, image(games, R.id.imgTeam1ScoreDigit1));
		// The oldest game has nothing further left, so the arrows swap.
		assertEquals(View.GONE, visibility(games, R.id.imgLeft));
		assertEquals(View.VISIBLE, visibility(games, R.id.imgRight));
	}

	@Test
	public void refreshWithFewerGamesShowsTheLatestLeft() throws Exception {
		final GamesActivity games = openScoreboard();
		// Removing entry 1 of the seed games before the menu item 1 refresh leaves a single game.
		// With one game there is nowhere to move, so both arrows must be hidden.
		server.data().getJSONArray("games").remove(1);
		shadowOf(games).clickMenuItem(1);
		waitFor(() -> "Hoop Heroes".equals(text(games, R.id.txtTeam1)));
		assertEquals(View.GONE, visibility(games, R.id.imgLeft));
		assertEquals(View.GONE, visibility(games, R.id.imgRight));
	}

	@Test
	public void noGamesAndFailedTeamsShowTheirMessages() throws Exception {
		// The seeded games are kept so they can be put back after the empty-games case.
		JSONArray seedGames = server.data().getJSONArray("games");
		server.data().put("games", new JSONArray());
		signInJordan();
		launch(GamesActivity.class);
		assertEquals("There are no games at this time.", message(dialog("Error")));
		// The first dialog is dismissed before the second launch.
		dialog("Error").dismiss();

		// Games come back but teams are emptied. The screen then reports missing data, and both
		// arrows still end up hidden.
		server.data().put("games", seedGames).put("teams", new JSONArray());
		final GamesActivity games = launch(GamesActivity.class);
		assertEquals("No data found!", message(dialog("Error")));
		waitFor(() -> games.findViewById(R.id.imgLeft).getVisibility() == View.GONE
				&& games.findViewById(R.id.imgRight).getVisibility() == View.GONE);
	}

	@Test
	public void teamsListAtoZOrByRankAndOpenTheTeam() throws Exception {
		signInJordan();
		final TeamsActivity teams = launch(TeamsActivity.class);
		// The A-Z list is shown first. Row 0 shows the "120.0 pts" score format and a "2nd" rank
		// suffix.
		ListView list = shownList(teams, R.id.team_listViewTeamList);
		assertEquals("Court Kings", rowText(list, 0, R.id.list_item_team_textViewTeam_Name));
		assertEquals("120.0 pts", rowText(list, 0, R.id.list_item_team_textViewTeam_Score));
		assertEquals("2nd", rowText(list, 0, R.id.list_item_team_textViewTeam_Rank));
		assertEquals("Hoop Heroes", rowText(list, 1, R.id.list_item_team_textViewTeam_Name));
		// The user's own team also appears in its own myTeamLayout row, where the score has no
		// space before "pts".
		View myTeam = teams.findViewById(R.id.myTeamLayout);
		assertEquals("Hoop Heroes", ((TextView) myTeam.findViewById(R.id.list_item_team_textViewTeam_Name)).getText().toString());
		assertEquals("152.5pts", ((TextView) myTeam.findViewById(R.id.list_item_team_textViewTeam_Score)).getText().toString());
		assertEquals(View.VISIBLE, visibility(teams, R.id.layoutAlpha));
		assertEquals(View.GONE, visibility(teams, R.id.layoutRank));

		// Menu item 4 swaps the A-Z list for the ranking table of 7 rows; child 1 holds Hoop
		// Heroes.
		shadowOf(teams).clickMenuItem(4);
		idle();
		assertEquals(View.GONE, visibility(teams, R.id.layoutAlpha));
		assertEquals(View.VISIBLE, visibility(teams, R.id.layoutRank));
		TableLayout table = (TableLayout) teams.findViewById(R.id.tblTeams);
		assertEquals(7, table.getChildCount());
		assertEquals("Hoop Heroes", ((TextView) table.getChildAt(1).findViewById(R.id.txtTeamName)).getText().toString());
		assertEquals("3-1-0", ((TextView) table.getChildAt(2).findViewById(R.id.txtTeamRecord)).getText().toString());

		// Menu item 3 goes back to the A-Z list.
		shadowOf(teams).clickMenuItem(3);
		idle();
		assertEquals(View.VISIBLE, visibility(teams, R.id.layoutAlpha));

		// Menu item 5 opens the user's own team (id 1). Clicking row 0 opens Court Kings as
		// TeamActivity with id 2.
		shadowOf(teams).clickMenuItem(5);
		assertEquals("1", nextStarted().getStringExtra("TEAM_ID"));
		shadowOf(shownList(teams, R.id.team_listViewTeamList)).performItemClick(0);
		Intent opened = nextStarted();
		assertEquals(TeamActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("TEAM_ID"));

		// Seed team 2 gets a new name and a new updated_at. After the refresh, A-Z row 0 must show
		// the new name.
		seedRow("teams", 2).put("name", "Court Queens").put("updated_at", "later");
		shadowOf(teams).clickMenuItem(1);
		waitFor(() -> "Court Queens".equals(rowText(shownList(teams, R.id.team_listViewTeamList), 0, R.id.list_item_team_textViewTeam_Name)));
	}

	@Test
	public void sortPickedBeforeTheTeamsLoadIsKeptForTheLoad() throws Exception {
		// The teams start empty, so the Error dialog appears and is dismissed. Rank sort (item 4)
		// is chosen while nothing is loaded. After the seed is restored, the refresh must fill the
		// rank table and keep the A-Z list hidden.
		JSONArray seedTeams = server.data().getJSONArray("teams");
		server.data().put("teams", new JSONArray());
		signInJordan();
		final TeamsActivity teams = launch(TeamsActivity.class);
		dialog("Error").dismiss();
		shadowOf(teams).clickMenuItem(4);
		server.data().put("teams", seedTeams);
		shadowOf(teams).clickMenuItem(1);
		waitFor(() -> ((TableLayout) teams.findViewById(R.id.tblTeams)).getChildCount() == 7);
		assertEquals(View.VISIBLE, visibility(teams, R.id.layoutRank));
		assertEquals(View.GONE, visibility(teams, R.id.layoutAlpha));
	}

	/**
	 * Builds a fresh ActionBarSherlock menu and lets the activity fill it, so tests can check
	 * which items it adds.
	 */
	private MenuBuilder optionsMenu(TeamActivity team) {
		MenuBuilder menu = new MenuBuilder(team);
		team.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * The teams list is launched and shown before the team is opened by id, the same order the
	 * email test follows.
	 */
	private TeamActivity openTeam(String id) {
		signInJordan();
		final TeamsActivity teams = launch(TeamsActivity.class);
		shownList(teams, R.id.team_listViewTeamList);
		final TeamActivity team = launch(TeamActivity.class, new Intent(app, TeamActivity.class).putExtra("TEAM_ID", id));
		waitFor(() -> text(team, R.id.activity_team_screen_tvTeamName).length() > 0);
		return team;
	}

	@Test
	public void ownTeamShowsStatsGamesMembersAndEmailsThem() {
		// Team 1 is the signed-in user's team. It has a record, an MVP, a 40-35 last-game win, a
		// next opponent and two members.
		TeamActivity team = openTeam("1");
		assertEquals("Hoop Heroes", text(team, R.id.activity_team_screen_tvTeamName));
		assertEquals("3-1-0", text(team, R.id.txtWLT));
		assertEquals("64", text(team, R.id.txtFGP));
		assertEquals("Jordan Reed", text(team, R.id.txtMVP));
		assertEquals("W", text(team, R.id.txtLastGameResult));
		assertEquals("40-35", text(team, R.id.txtLastGameScore));
		assertEquals("Court Kings", text(team, R.id.txtNextGameOpponent));
		ListView members = (ListView) team.findViewById(R.id.activity_team_screen_lvMemberList);
		assertEquals(2, members.getAdapter().getCount());

		// Item 2, the email action, is present for the user's own team; team 2's menu lacks it.
		assertNotNull(optionsMenu(team).findItem(2));
		shadowOf(team).clickMenuItem(2);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the email intent. Recipients come as "Name <address>" in member order.
		String[] to = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL);
		assertEquals("Jordan Reed <jordan@example.com>", to[0]);
		assertEquals("Sam Noble <nopass@example.com>", to[1]);
	}

	@Test
	public void emailBeforeTheMembersLoadSendsNothing() {
		signInJordan();
		shownList(launch(TeamsActivity.class), R.id.team_listViewTeamList);
		// With the server stopped before TeamActivity opens, the members never load, and the email
		// item must start nothing.
		server.stop();
		TeamActivity team = launch(TeamActivity.class, new Intent(app, TeamActivity.class).putExtra("TEAM_ID", "1"));
		shadowOf(team).clickMenuItem(2);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void otherTeamWithoutGamesHidesThemAndHasNoEmail() {
		TeamActivity team = openTeam("2");
		// Team 2 has no games: MVP shows four dashes, and both the last-game and next-game blocks
		// are gone.
		assertEquals("----", text(team, R.id.txtMVP));
		assertEquals(View.GONE, visibility(team, R.id.layoutLastGame));
		assertEquals(View.GONE, visibility(team, R.id.layoutNextGame));
		assertNull(optionsMenu(team).findItem(2));
	}

	@Test
	public void profileShowsUserProgramAveragesAndTeam() {
		signInJordan();
		final ProfileActivity profile = launch(ProfileActivity.class);
		assertEquals("Jordan Reed", text(profile, R.id.profileName));
		assertEquals("Spring Hoops Challenge", text(profile, R.id.profileCompany));
		assertEquals("12.5", text(profile, R.id.profilePPG));
		assertEquals("80", text(profile, R.id.profileFTP));
		// The team name and promo image are filled after the first layout, so the test waits for
		// them.
		waitFor(() -> profile.findViewById(R.id.profileTeam).getVisibility() == View.VISIBLE);
		assertEquals("Hoop Heroes", text(profile, R.id.profileTeam));
		assertEquals("Nothing but net", text(profile, R.id.profileMotto));
		waitFor(() -> ((ImageView) profile.findViewById(R.id.profileImgPromo)).getDrawable() != null);
	}

	@Test
	public void profileHidesNullAverages() {
		// Casey's seed averages are null, so the averages block is hidden.
		signIn("casey@example.com", "dunk");
		ProfileActivity profile = launch(ProfileActivity.class);
		assertEquals(View.GONE, visibility(profile, R.id.layoutAverages));
	}

	@Test
	public void libraryTeamScreensOpenWithTheirLayouts() {
		signInJordan();
		assertNotNull(launch(HESTeamsActivity.class).findViewById(R.id.tblTeams));
		assertNotNull(launch(HESTeamActivity.class).findViewById(R.id.activity_team_screen_lvMemberList));
	}

	/**
	 * Builds a Model holding only start_time, which may be null, for the comparator check.
	 */
	private Model game(String startTime) {
		Model m = new Model();
		m.addProperty("start_time", startTime);
		return m;
	}

	@Test
	public void dateHelpersAgreeInAnyTimeZoneAndSortMissingDatesFirst() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is moved off UTC so the round trips are checked under a local offset.
		// The finally block restores it for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
		try {
			// The long format ends in Z, so parsing and then formatting must give back the same
			// UTC text whatever the default zone is.
			assertEquals("2026-03-05T12:30:00Z", Utilities.formatDate(Utilities.parseLongDateString("2026-03-05T12:30:00Z")));
			assertEquals("2026-03-05", Utilities.formatShortDate(Utilities.parseShortDateString("2026-03-05")));
			// Late on Monday 5 January 2026, the third weekday of the year (Thu 1, Fri 2, Mon 5).
			assertEquals(3, Utilities.getDayNumberFromDate(new GregorianCalendar(2026, Calendar.JANUARY, 5, 23, 59, 59).getTime()));
		} finally {
			TimeZone.setDefault(zone);
		}

		List<Model> list = new ArrayList<Model>();
		list.add(game("2026-03-10"));
		list.add(game(null));
		list.add(game("2026-03-01"));
		// The entry with a null start_time sorts first; dated entries follow in ascending order.
		Collections.sort(list, new ModelSort.AscendingDateComparator("start_time"));
		assertNull(list.get(0).getValue("start_time"));
		assertEquals("2026-03-01", list.get(1).getValue("start_time"));
		assertEquals("2026-03-10", list.get(2).getValue("start_time"));
	}
}
