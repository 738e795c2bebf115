/*
 * Fetches the game list, then the team list, sorts the games by start time and shows one game at a
 * time: its date, team names, lit-digit scores, rosters, stats, MVPs and a countdown clock, plus a
 * random tip from a separate fetch. The games handler's success starts the teams fetch and the tip
 * fetch, and the teams handler's success runs SortGames, which posts updateScreenGame to the UI
 * thread to call showGame. The handlers share one progress dialog, and the sort, the render and
 * the arrow buttons share the game list and the selected index. The teams handler relies on a
 * games handler having been built first, because only the games handler creates the dialog.
 */
package com.selvovia.slamdunk.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvovia.activities.HESHomeActivity;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.util.CommonUtility;
import com.selvovia.util.Model;
import com.selvovia.util.ModelSort;
import com.selvovia.util.ModelStore;
import com.selvovia.util.NetworkHandler;
import com.selvovia.util.Utilities;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesActivity extends HESHomeActivity 
{
	/**
	 * Created in the RefreshGamesHandler constructor and reused by RefreshTeamsHandler and
	 * UpdateDialog, so one dialog covers both fetches.
	 */
	private ProgressDialog pleaseWaitDialog;
	/**
	 * Null until SortGames fills it; updateScreenGame and switchGame index into it by currentGame.
	 */
	private List<Model> gameslist;
	/**
	 * Static, so the selected index is kept across instances of this activity while it fits the
	 * list. It stays null until the first sort with at least one game, and nothing is drawn while it
	 * is null.
	 */
	private static Integer currentGame;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_games);
		// The first step of the chain. Its success starts the teams fetch, and the screen is drawn
		// only after both fetches succeed.
		SlamDunkApp.loadData("game", "games/compare", this, true, new RefreshGamesHandler(), true, true);
		SlamDunkApp.syncTime(this);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 1 is the case matched in onOptionsItemSelected.
		menu.add(1, 1, 0, "Refresh")
		.setIcon(R.drawable.ic_refresh)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) {
	        case 1:
	        	// Runs the same handler chain as onCreate, but through forceRefreshData.
	        	SlamDunkApp.forceRefreshData("game", "games/compare", this, true, new RefreshGamesHandler(), true, true);
	        	break;
	    }
		return super.onOptionsItemSelected(item);
	}
	
	private class RefreshGamesHandler extends NetworkHandler
	{
		public RefreshGamesHandler() {
			// Each new handler replaces the shared dialog, so every refresh shows a fresh one.
			pleaseWaitDialog = new ProgressDialog(GamesActivity.this);
		}
		
		@Override
		public void onPreExecute() 
		{
			pleaseWaitDialog.setMessage("Refreshing Games...");
			pleaseWaitDialog.show();
		}
		
		@Override
		public void onFail(String message) 
		{
			pleaseWaitDialog.dismiss();
			
			// Swaps this exact server message for friendlier text; any other message is shown
			// unchanged.
			if (message.equals("No data found!")){
				runOnUiThread(new ShowError("There are no games at this time."));
			} else {
				runOnUiThread(new ShowError(message));
			}
			
			// Tips load on failure too, so the tip area is filled whether or not games arrive.
			loadHoopScoop();
		}

		@Override
		public void onSuccess() 
		{
			// Teams are fetched before drawing because updateScreenGame looks up both teams by id
			// in the "team" store.
			SlamDunkApp.loadData("team", "teams/compare", GamesActivity.this, true, new RefreshTeamsHandler(), true, true);
			
			loadHoopScoop();
		}
	}

	/**
	 * Runnable that only changes the text of the already-showing dialog, posted to the UI thread
	 * by the teams handler.
	 */
	private class UpdateDialog implements Runnable
	{
		private String message;

		public UpdateDialog(String message)
		{
			super();
			this.message = message;
		}

		@Override
		public void run() 
		{
			pleaseWaitDialog.setMessage(message);
		}
	}

	private class RefreshTeamsHandler extends NetworkHandler
	{
		public RefreshTeamsHandler()
		{
		}
		
		@Override
		public void onPreExecute() 
		{
			// Relabels the dialog opened by the games step instead of showing a second one.
			runOnUiThread(new UpdateDialog("Refreshing Teams..."));
		}
		
		@Override
		public void onFail(String message) 
		{
			pleaseWaitDialog.dismiss();

			runOnUiThread(new ShowError(message));
			// With no team data, no game is drawn, so the navigation arrows are hidden. This
			// callback runs on the fetch's thread, so the views change on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					findViewById(R.id.imgLeft).setVisibility(View.GONE);
					findViewById(R.id.imgRight).setVisibility(View.GONE);
				}
			});
		}

		@Override
		public void onSuccess() 
		{
			pleaseWaitDialog.dismiss();
			// Calls run() directly rather than start(), so the sort runs on the calling thread;
			// only the drawing is posted to the UI thread.
			new SortGames().run();
		}
	}
	
	public class SortGames extends Thread{
		@Override
		public void run(){
			ModelStore tempStore = SlamDunkApp.getData("game", true);
			tempStore.loadWithTime(true, "start_time");
			gameslist = tempStore.models;
			
			// Ascending start time puts the earliest game at index 0 and the latest at size - 1.
			Collections.sort(gameslist, new ModelSort.AscendingDateComparator("start_time"));
			// Only the first load picks a game, the latest one, so later refreshes keep the user's
			// choice unless it is past the end of a shorter list. An empty list leaves it null, and
			// nothing is drawn.
			if (currentGame == null || currentGame >= gameslist.size()){
				currentGame = null;
				if (gameslist.size() > 0){
		    		currentGame = gameslist.size() - 1;
		    	}
			}
			
			runOnUiThread(new updateScreenGame());
		}
	}
	
	/**
	 * Treats both a Java null and the literal text "null" as missing and returns def for either.
	 */
	private String valueOrDef(Object value, String def){
		if (value != null && !value.equals("null")){
			return (String)value;
		} else {
			return def;
		}
	}
	
	public class updateScreenGame implements Runnable{

		@Override
		public void run() {
			if (currentGame != null){
				Model game = gameslist.get(currentGame);
				// Away maps to team 1 and home to team 2 throughout showGame, which shows
				// placeholders when a lookup gives null.
				Model team1 = SlamDunkApp.getData("team", true).findModel("id", game.getValue("away_team"));
				Model team2 = SlamDunkApp.getData("team", true).findModel("id", game.getValue("home_team"));
				showGame(game, team1, team2);
			}
		}
		
	}
	
	private void showGame(Model game, Model team1, Model team2){
		TextView txtDayName = (TextView)findViewById(R.id.txtGameDay);
		TextView txtDate = (TextView)findViewById(R.id.txtGameDate);
		try{
			Date serverDate = Utilities.parseShortDateString(game.getValue("start_time"));
			Calendar cal = Calendar.getInstance();
			cal.setTime(serverDate);
			// The shown day is one calendar day after the parsed start_time; showShotClock applies
			// the same shift, so the label and the clock's day image agree.
			cal.add(Calendar.DATE, 1);
			serverDate = cal.getTime();
			String dayName = CommonUtility.getDateTime(serverDate, "EEEE");
			txtDayName.setText(dayName);
			String longDate = CommonUtility.getDateTime(serverDate, "MMMM dd");
			txtDate.setText(longDate);
		} catch (ParseException pe){
			txtDayName.setVisibility(View.GONE);
			txtDate.setVisibility(View.GONE);
		}
		
		// Only a strictly negative time counts as over. An unreadable end time gives 0, which
		// shows no game-over label, though the MVP checks below treat 0 as finished.
		if (timeLeft(game) < 0){
			findViewById(R.id.txtGameOver).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.txtGameOver).setVisibility(View.GONE);
		}
		
		TextView team1Name = (TextView)findViewById(R.id.txtTeam1);
		if (team1 != null){
			team1Name.setText(team1.getValue("name"));
		} else {
			// Placeholder name used when the team id has no matching team model.
			team1Name.setText("Super Squad");
		}
		
		TextView team2Name = (TextView)findViewById(R.id.txtTeam2);
		if (team2 != null){
			team2Name.setText(team2.getValue("name"));
		} else {
			team2Name.setText("Super Squad");
		}
		
		// Each score is drawn as three digit images: hundreds, tens and ones.
		showScore(game.getValue("away_score"), (ImageView)findViewById(R.id.imgTeam1ScoreDigit1),
				(ImageView)findViewById(R.id.imgTeam1ScoreDigit2),
				(ImageView)findViewById(R.id.imgTeam1ScoreDigit3));
		showScore(game.getValue("home_score"), (ImageView)findViewById(R.id.imgTeam2ScoreDigit1),
				(ImageView)findViewById(R.id.imgTeam2ScoreDigit2),
				(ImageView)findViewById(R.id.imgTeam2ScoreDigit3));
		
		showTeamMembers(game);
		
		long timeLeft = timeLeft(game);
		
		// Field-goal and free-throw values default to 0f and are rounded, so 47.6 shows as 48.
		if (team1 != null){
			((TextView)findViewById(R.id.txtTeam1WLT)).setText(team1.getValue("wins") + "-" + team1.getValue("losses") + "-" + team1.getValue("ties"));
			((TextView)findViewById(R.id.txtTeam1PPG)).setText(team1.getValue("points_per_game"));
			((TextView)findViewById(R.id.txtTeam1FG)).setText(Integer.toString(Math.round(game.getFValue("away_fgp", 0f))));
			((TextView)findViewById(R.id.txtTeam1FT)).setText(Integer.toString(Math.round(game.getFValue("away_ftp", 0f))));
			((TextView)findViewById(R.id.txtTeam1Place)).setText(team1.getValue("rank"));
			// The MVP is filled in only once no time is left; before that a dash placeholder is
			// shown.
			if (timeLeft <= 0){
				((TextView)findViewById(R.id.txtTeam1MVP)).setText(getMVP(game, "away_team_members"));
			} else {
				((TextView)findViewById(R.id.txtTeam1MVP)).setText("----------");
			}
		} else {
			((TextView)findViewById(R.id.txtTeam1WLT)).setText("0-0-0");
			((TextView)findViewById(R.id.txtTeam1PPG)).setText("00");
			((TextView)findViewById(R.id.txtTeam1FG)).setText("00");
			((TextView)findViewById(R.id.txtTeam1FT)).setText("00");
			((TextView)findViewById(R.id.txtTeam1Place)).setText("0");
			((TextView)findViewById(R.id.txtTeam1MVP)).setText("----------");
		}
		
		if (team2 != null){
			((TextView)findViewById(R.id.txtTeam2WLT)).setText(team2.getValue("wins") + "-" + team2.getValue("losses") + "-" + team2.getValue("ties"));
			((TextView)findViewById(R.id.txtTeam2PPG)).setText(team2.getValue("points_per_game"));
			((TextView)findViewById(R.id.txtTeam2FG)).setText(Integer.toString(Math.round(game.getFValue("home_fgp", 0f))));
			((TextView)findViewById(R.id.txtTeam2FT)).setText(Integer.toString(Math.round(game.getFValue("home_ftp", 0f))));
			((TextView)findViewById(R.id.txtTeam2Place)).setText(team2.getValue("rank"));
			if (timeLeft <= 0){
				((TextView)findViewById(R.id.txtTeam2MVP)).setText(getMVP(game, "home_team_members"));
			} else {
				((TextView)findViewById(R.id.txtTeam2MVP)).setText("----------");
			}
		} else {
			((TextView)findViewById(R.id.txtTeam2WLT)).setText("0-0-0");
			((TextView)findViewById(R.id.txtTeam2PPG)).setText("00");
			((TextView)findViewById(R.id.txtTeam2FG)).setText("00");
			((TextView)findViewById(R.id.txtTeam2FT)).setText("00");
			((TextView)findViewById(R.id.txtTeam2Place)).setText("0");
			((TextView)findViewById(R.id.txtTeam2MVP)).setText("----------");
		}
		
		// Listeners are re-attached on every draw; each carries a fixed direction of -1 or +1.
		findViewById(R.id.imgLeft).setOnClickListener(new switchGame(-1));
		findViewById(R.id.imgRight).setOnClickListener(new switchGame(1));
		
		// Hides the left arrow at the first game and the right arrow at the last. With a single
		// game both are hidden.
		if (currentGame == 0){
			findViewById(R.id.imgLeft).setVisibility(View.GONE);
		} else {
			findViewById(R.id.imgLeft).setVisibility(View.VISIBLE);
		}
		
		if (currentGame == (gameslist.size() - 1)){
			findViewById(R.id.imgRight).setVisibility(View.GONE);
		} else {
			findViewById(R.id.imgRight).setVisibility(View.VISIBLE);
		}
		
		showShotClock(game);
	}
	
	/**
	 * Returns the name of the highest-scoring member, or dashes if the array can't be parsed or no
	 * score is above 0. The strict > keeps the earlier member on a tie.
	 */
	private String getMVP(Model game, String teamField){
		String maxUser = "----------";
		int maxScore = 0;
		
		try{
			JSONArray teamMembers = new JSONArray(game.getValue(teamField));
			// Always tries five slots. A missing or malformed entry throws inside the inner try
			// and is skipped, so shorter arrays still work.
			for (int i = 0; i < 5; i++){
				try{
					JSONObject item = teamMembers.getJSONObject(i);
					int tmpScore = item.getJSONObject("team_member").getInt("score");
					if (tmpScore > maxScore){
						maxUser = item.getJSONObject("team_member").getString("name");
						maxScore = tmpScore;
					}
				} catch(Exception e){
					;
				}
			}
		} catch(Exception e){
			return maxUser;
		}
		return maxUser;
	}
	
	private void loadHoopScoop(){
		Log.e("GamesActivity", "Loading Scoops.");
		// Fetches sidebar tips with different flags from the games and teams fetches; success
		// posts showScoop.
		SlamDunkApp.loadData("sidebar_tip", "sidebartips/index", this, false, new RefreshHoopHandler(), false, false);
	}
	
	private class RefreshHoopHandler extends NetworkHandler{
		@Override
		public void onSuccess() {
			runOnUiThread(new showScoop());
		}

		@Override
		public void onFail(String message) {
			// A failed tip fetch is ignored and leaves the tip view as it was.
			;
		}
	}
	
	public class showScoop implements Runnable{

		@Override
		public void run() {
			ModelStore tips = SlamDunkApp.getData("sidebar_tip", false);
			Log.e("GamesActivity", "# of tips: " + tips.size());
			// The random index falls in [0, size), for example 0 to 3 for four tips. With no tips
			// it is 0, and the result is null-checked below.
			Model scoop = tips.getModel((int)(Math.random() * tips.size()));
			TextView tipText = (TextView)findViewById(R.id.txtScoop);
			// The layout may lack a tip view, in which case nothing is done.
			if (tipText != null){
				if (scoop != null && scoop.getValue("content") != null){
					tipText.setText(scoop.getValue("content"));
				} else {
					tipText.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	/**
	 * Moves the selected index by one and clamps it to [0, size - 1]. A redraw is posted even when
	 * the index can't move.
	 */
	private class switchGame implements View.OnClickListener{
		int dir = 0;
		public switchGame(int direction){
			dir = direction;
		}
		
		@Override
		public void onClick(View view) {
			if (currentGame != null){
				if (dir == -1 && currentGame > 0){
					currentGame--;
				} else if (dir == 1 && currentGame < (gameslist.size() - 1)){
					currentGame++;
				}
			
				runOnUiThread(new updateScreenGame());
			}
		}
	}

	/**
	 * Fills five name and score rows per team from the game's member arrays. Any JSONException,
	 * such as fewer than five entries, resets all five rows of that team to placeholders,
	 * including rows already set. The two teams are handled independently.
	 */
	private void showTeamMembers(Model game){
		try{
			JSONArray awayTeam = new JSONArray(game.getValue("away_team_members"));
			showTeamMember(awayTeam.getString(0), (TextView)findViewById(R.id.txtTeam1Member1),
					(TextView)findViewById(R.id.txtTeam1MemberScore1));
			showTeamMember(awayTeam.getString(1), (TextView)findViewById(R.id.txtTeam1Member2),
					(TextView)findViewById(R.id.txtTeam1MemberScore2));
			showTeamMember(awayTeam.getString(2), (TextView)findViewById(R.id.txtTeam1Member3),
					(TextView)findViewById(R.id.txtTeam1MemberScore3));
			showTeamMember(awayTeam.getString(3), (TextView)findViewById(R.id.txtTeam1Member4),
					(TextView)findViewById(R.id.txtTeam1MemberScore4));
			showTeamMember(awayTeam.getString(4), (TextView)findViewById(R.id.txtTeam1Member5),
					(TextView)findViewById(R.id.txtTeam1MemberScore5));
		} catch (JSONException je){
			Log.e("GamesActivity", "Error showing team members: ", je);
			
			showTeamMember("----------", (TextView)findViewById(R.id.txtTeam1Member1),
					(TextView)findViewById(R.id.txtTeam1MemberScore1));
			showTeamMember("----------", (TextView)findViewById(R.id.txtTeam1Member2),
					(TextView)findViewById(R.id.txtTeam1MemberScore2));
			showTeamMember("----------", (TextView)findViewById(R.id.txtTeam1Member3),
					(TextView)findViewById(R.id.txtTeam1MemberScore3));
			showTeamMember("----------", (TextView)findViewById(R.id.txtTeam1Member4),
					(TextView)findViewById(R.id.txtTeam1MemberScore4));
			showTeamMember("----------", (TextView)findViewById(R.id.txtTeam1Member5),
					(TextView)findViewById(R.id.txtTeam1MemberScore5));
		}
		
		try{
			JSONArray homeTeam = new JSONArray(game.getValue("home_team_members"));
			showTeamMember(homeTeam.getString(0), (TextView)findViewById(R.id.txtTeam2Member1),
					(TextView)findViewById(R.id.txtTeam2MemberScore1));
			showTeamMember(homeTeam.getString(1), (TextView)findViewById(R.id.txtTeam2Member2),
					(TextView)findViewById(R.id.txtTeam2MemberScore2));
			showTeamMember(homeTeam.getString(2), (TextView)findViewById(R.id.txtTeam2Member3),
					(TextView)findViewById(R.id.txtTeam2MemberScore3));
			showTeamMember(homeTeam.getString(3), (TextView)findViewById(R.id.txtTeam2Member4),
					(TextView)findViewById(R.id.txtTeam2MemberScore4));
			showTeamMember(homeTeam.getString(4), (TextView)findViewById(R.id.txtTeam2Member5),
					(TextView)findViewById(R.id.txtTeam2MemberScore5));
		} catch (JSONException je){
			Log.e("GamesActivity", "Error showing team members: ", je);
			
			showTeamMember("----------", (TextView)findViewById(R.id.txtTeam2Member1),
					(TextView)findViewById(R.id.txtTeam2MemberScore1));
			showTeamMember("----------", (TextView)findViewById(R.id.txtTeam2Member2),
					(TextView)findViewById(R.id.txtTeam2MemberScore2));
			showTeamMember("----------", (TextView)findViewById(R.id.txtTeam2Member3),
					(TextView)findViewById(R.id.txtTeam2MemberScore3));
			showTeamMember("----------", (TextView)findViewById(R.id.txtTeam2Member4),
					(TextView)findViewById(R.id.txtTeam2MemberScore4));
			showTeamMember("----------", (TextView)findViewById(R.id.txtTeam2Member5),
					(TextView)findViewById(R.id.txtTeam2MemberScore5));
		}
	}
	
	/**
	 * Parses the entry twice in separate try blocks, so a missing name doesn't stop the score from
	 * showing. A placeholder argument isn't JSON, so it yields dashes and 0.
	 */
	private void showTeamMember(String teamMember, TextView txtName, TextView txtScore){
		try{
			JSONObject object = new JSONObject(teamMember);
			txtName.setText(object.getJSONObject("team_member").getString("name"));
		} catch (JSONException je){
			txtName.setText("----------");
			Log.e("GamesActivity", "Error showing team member: ", je);
		}
		
		try{
			JSONObject object = new JSONObject(teamMember);
			txtScore.setText("" + object.getJSONObject("team_member").getInt("score"));
		} catch (JSONException je){
			txtScore.setText("0");
			Log.e("GamesActivity", "Error showing team member: ", je);
		}
	}
	
	/**
	 * Example: 57 leaves the hundreds digit empty (57 < 100), gives tens (57 % 100) / 10 = 5, and
	 * ones 7 via setDigit's % 10. A score of 1234 shows 234, because only three digits exist.
	 */
	private void showScore(String scoreText, ImageView digit1, ImageView digit2, ImageView digit3){
		int score;
		
		if (scoreText != null && !scoreText.equals("null")){
			score = Integer.parseInt(scoreText);
		} else {
			score = 0;
		}
		
		int scoreDigit = 100;
		int mod = 1000;
		if (score <  scoreDigit){
			digit1.setImageResource(R.drawable.lightempty);
		} else {
			int digit = (score % mod) / scoreDigit;
			setDigit(digit, digit1);
		}
		
		scoreDigit = 10;
		mod = 100;
		if (score <  scoreDigit){
			digit2.setImageResource(R.drawable.lightempty);
		} else {
			int digit = (score % mod) / scoreDigit;
			setDigit(digit, digit2);
		}
		
		// No modulo is needed here; setDigit itself keeps only score % 10.
		setDigit(score, digit3);
	}
	
	private void showShotClock(Model game){
		long nextTime = timeLeft(game);
		
		View shotClock = findViewById(R.id.layoutShotClock);
		if (shotClock != null){
			if (nextTime < 0){
				shotClock.setVisibility(View.GONE);
			} else {
				shotClock.setVisibility(View.VISIBLE);
				Log.e("GameActivity:showShotClock", "Time left: " + nextTime);
				// Example: 9,000,000 ms is 150 minutes, giving Min2 = 150 % 60 = 0 and Min1 = 30 /
				// 10 = 3. Hours are 150 / 60 = 2, so Hour2 = 2 and Hour1 = 0. Hours don't wrap at
				// 24, so 30 hours shows as 30.
				setShotDigit((int)((nextTime / 60 / 1000) % 60), (ImageView)findViewById(R.id.imgShotClockMin2));
				setShotDigit((int)((nextTime / 60 / 1000) % 60 / 10), (ImageView)findViewById(R.id.imgShotClockMin1));
				setShotDigit((int)((nextTime / 60 / 60 / 1000)), (ImageView)findViewById(R.id.imgShotClockHour2));
				setShotDigit((int)((nextTime / 60 / 60 / 1000) / 10), (ImageView)findViewById(R.id.imgShotClockHour1));
				
				try{
					Date serverDate = Utilities.parseShortDateString(game.getValue("start_time"));
					Calendar cal = Calendar.getInstance();
					cal.setTime(serverDate);
					cal.add(Calendar.DATE, 1);
					String dayName = CommonUtility.getDateTime(cal.getTime(), "EEE");
					Log.e("GamesActivity", "dayName: " + dayName);
					ImageView dayView = (ImageView)findViewById(R.id.imgShotClockDay);
					// Only Monday to Friday have images; on other days the day image is left
					// unchanged. Any parse error leaves it unchanged as well.
					if (dayName.contains("Mon")){
						dayView.setImageResource(R.drawable.shot_clock_mon);
					} else if (dayName.contains("Tue")){
						dayView.setImageResource(R.drawable.shot_clock_tue);
					} else if (dayName.contains("Wed")){
						dayView.setImageResource(R.drawable.shot_clock_wed);
					} else if (dayName.contains("Thu")){
						dayView.setImageResource(R.drawable.shot_clock_thu);
					} else if (dayName.contains("Fri")){
						dayView.setImageResource(R.drawable.shot_clock_fri);
					}
				} catch (Exception e){
					;
				}
			}
		}
	}
	
	/**
	 * Keeps only the last digit, so callers can pass whole quotients. It is called here only with
	 * non-negative values, because showShotClock returns early on negative time.
	 */
	private void setShotDigit(int digit, ImageView digitImg){
		switch (digit % 10){
			case 0: digitImg.setImageResource(R.drawable.shot_clock_light_0); break;
			case 1: digitImg.setImageResource(R.drawable.shot_clock_light_1); break;
			case 2: digitImg.setImageResource(R.drawable.shot_clock_light_2); break;
			case 3: digitImg.setImageResource(R.drawable.shot_clock_light_3); break;
			case 4: digitImg.setImageResource(R.drawable.shot_clock_light_4); break;
			case 5: digitImg.setImageResource(R.drawable.shot_clock_light_5); break;
			case 6: digitImg.setImageResource(R.drawable.shot_clock_light_6); break;
			case 7: digitImg.setImageResource(R.drawable.shot_clock_light_7); break;
			case 8: digitImg.setImageResource(R.drawable.shot_clock_light_8); break;
			case 9: digitImg.setImageResource(R.drawable.shot_clock_light_9); break;
		}
	}
	
	/**
	 * Scoreboard counterpart of setShotDigit, using the plain light images; it also keeps only
	 * digit % 10.
	 */
	private void setDigit(int digit, ImageView digitImg){
		switch (digit % 10){
			case 0: digitImg.setImageResource(R.drawable.light0); break;
			case 1: digitImg.setImageResource(R.drawable.light1); break;
			case 2: digitImg.setImageResource(R.drawable.light2); break;
			case 3: digitImg.setImageResource(R.drawable.light3); break;
			case 4: digitImg.setImageResource(R.drawable.light4); break;
			case 5: digitImg.setImageResource(R.drawable.light5); break;
			case 6: digitImg.setImageResource(R.drawable.light6); break;
			case 7: digitImg.setImageResource(R.drawable.light7); break;
			case 8: digitImg.setImageResource(R.drawable.light8); break;
			case 9: digitImg.setImageResource(R.drawable.light9); break;
		}
	}
	
	/**
	 * Gets the time remaining for the queried game, corrected by the server clock delta
	 * 
	 * @return the time in milliseconds. If negative, the game is over; 0 if the end time can't be read.
	 */
	private long timeLeft(Model game){
		// Example: an end time one hour after the device clock, with a delta of 0, gives
		// 3,600,000. Any failure, such as a missing end_time, lands in the catch and returns 0.
		try{
			Date gameOver = Utilities.parseLongDateString(game.getValue("end_time"));
			Date today = new Date(System.currentTimeMillis());
			long timeLeft = gameOver.getTime() - today.getTime();
			long delta = SlamDunkApp.getClockDelta(this);
			return (timeLeft + delta);
		} catch (Exception e){
			return 0;
		}
	}
}
