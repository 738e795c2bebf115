/*
 * Shows one team's details and member list. onCreate finds the team by TEAM_ID in the stored
 * "team" data and calls fetchTeamMembers, which fetches "teams/<id>" without saving it. On success
 * the handler posts showDataRunnable, which runs showData to fill in the stats, last and next
 * game, and members. The Email item appears only for the user's own team, and it builds recipients
 * from teamMembers. pleaseWaitDialog is shared by the handler and onPause.
 */
package com.selvovia.slamdunk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvovia.activities.HESBaseActivity;
import com.selvovia.application.HESApp;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.adapters.TeamMemberAdapter;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.util.CommonUtility;
import com.selvovia.util.Model;
import com.selvovia.util.ModelStore;
import com.selvovia.util.NetworkDataHandler;
import com.selvovia.util.Utilities;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class TeamActivity extends HESBaseActivity {
	/**
	 * Replaced by each RefreshTeamMembersHandler constructor, so onPause always sees the latest
	 * request's dialog.
	 */
	private ProgressDialog pleaseWaitDialog;
	/**
	 * Stays null until showTeamMembers parses the response.
	 */
	public ModelStore teamMembers;
	Model team;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_team);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		String teamID = getIntent().getStringExtra("TEAM_ID");

		// The rest of the activity reads team's id and name, so TEAM_ID must match a team in the
		// stored data.
		team = HESApp.getData("team", true).findModel("id", teamID);
		Log.d("TeamActivity", "Team ID: " + teamID);
		Log.d("TeamActivity", "Team: " + team.getValue("name"));

		actionBar.setTitle("Teams");

		fetchTeamMembers();

	}

	 @Override  
	    public boolean onOptionsItemSelected(MenuItem item) {  
	        switch (item.getItemId()) {  
	        case android.R.id.home:  
	            onBackPressed();
	            break;
	        // Id 2 is the Email item that onCreateOptionsMenu adds only for the user's own team.
	        case 2:
	        	String subject = "Slam Dunk Wellness email from " + SlamDunkApp.user.getValue("first_name") +  " " + SlamDunkApp.user.getValue("last_name");
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				// When there are no members, or they have not loaded, this is null and no chooser is
				// opened.
				String[] receivers = getTeamMembers();
				if(receivers != null){
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receivers);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
	        	break;
	        }
	        return super.onOptionsItemSelected(item); 
	    }

	public String[] getTeamMembers() {
		if(teamMembers != null && teamMembers.size() >0){
			String[] emails = new String[teamMembers.size()];
			for(int i = 0; i < teamMembers.size(); i++){
				// Each recipient is the first name, a space, the last name, then the email address
				// in angle brackets.
				emails[i] = teamMembers.getModel(i).getValue("first_name") + " " + teamMembers.getModel(i).getValue("last_name") + " <" + teamMembers.getModel(i).getValue("email") + ">";
			    }
			return emails;
			}
		else
			return null;
		}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids are compared as strings, so only members of this team get the Email item.
		if(SlamDunkApp.user.getValue("team_id").equals(team.getValue("id")))
			menu.add(1, 2, 0, "Email").setIcon(R.drawable.ic_dialog_email).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	public void showData(String data) {
		try {
			// The team fields are read from the first model of the single-object response.
			Model newTeam = ModelStore.loadFromSingleResponse(data).getModel(0);
			((TextView) findViewById(R.id.activity_team_screen_tvTeamName)).setText(newTeam.getValue("name"));
			((TextView) findViewById(R.id.activity_team_screen_tvTeamMotto)).setText(newTeam.getValue("motto"));
			((TextView) findViewById(R.id.txtWLT)).setText(newTeam.getValue("wins") + "-" + newTeam.getValue("losses") + "-" + newTeam.getValue("ties"));
			((TextView) findViewById(R.id.txtPPG)).setText(newTeam.getValue("points_per_game"));
			((TextView) findViewById(R.id.txtFGP)).setText(Integer.toString((int)newTeam.getFValue("field_goal_percentage")));
			((TextView) findViewById(R.id.txtFTP)).setText(Integer.toString((int)newTeam.getFValue("free_throw_percentage")));
			((TextView) findViewById(R.id.txtPlace)).setText(newTeam.getValue("rank"));

			String mvp = newTeam.getValue("mvp");
			// A missing value and the text "null" both show as "----".
			if (mvp == null || mvp.equals("null")) {
				mvp = "----";
			}
			((TextView) findViewById(R.id.txtMVP)).setText(mvp);

			// hide last/next games if haven't played any games
			if(newTeam.getValue("last_game_team_name") == null || newTeam.getValue("last_game_team_name").equals("null")) {
				
				findViewById(R.id.layoutLastGame).setVisibility(View.GONE);
				
			} else {

				// A win is any flag containing "t", so "true" counts and "false" does not.
				boolean lastGameWon = newTeam.getValue("last_game_win").contains("t");
				int homeScore = newTeam.getIValue("last_game_home_score");
				int awayScore = newTeam.getIValue("last_game_away_score");

				// The side that won has the higher score. With home 52 and away 48, a win shows
				// "52-48" and a loss shows "48-52".
				int myScore;
				if (lastGameWon) {
					myScore = Math.max(homeScore, awayScore);
				} else {
					myScore = Math.min(homeScore, awayScore);
				}
				
				int theirScore;
				if (!lastGameWon) {
					theirScore = Math.max(homeScore, awayScore);
				} else {
					theirScore = Math.min(homeScore, awayScore);
				}

				// Equal scores show "T" whatever the win flag says. The score is then, for
				// example, "50-50".
				if (awayScore == homeScore) {
					((TextView) findViewById(R.id.txtLastGameResult)).setText("T");
				} else if (lastGameWon) {
					((TextView) findViewById(R.id.txtLastGameResult)).setText("W");
				} else {
					((TextView) findViewById(R.id.txtLastGameResult)).setText("L");
				}
				
				((TextView) findViewById(R.id.txtLastGameScore)).setText(Integer.toString(myScore) + "-" + Integer.toString(theirScore));
				((TextView) findViewById(R.id.txtLastGameOpponent)).setText(newTeam.getValue("last_game_team_name"));
		
				String dateString = newTeam.getValue("last_game_date");
				// Any exception here, including a missing date, leaves the date blank. The
				// next-game block instead checks for null first and catches only ParseException.
				try {
					Date date = Utilities.parseShortDateString(dateString);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					// One day is added before the date is formatted as MM/dd, so a parsed 03/14 is
					// shown as "03/15".
					cal.add(Calendar.DATE, 1);
					String shortDate = CommonUtility.getDateTime(cal.getTime(), "MM/dd");
					((TextView) findViewById(R.id.txtLastGameDate)).setText(shortDate);
				} catch(Exception e) {
					((TextView) findViewById(R.id.txtLastGameDate)).setText("");
				}
			}
	
			if(newTeam.getValue("next_game_team_name") == null || newTeam.getValue("next_game_team_name").equals("null")) {
				findViewById(R.id.layoutNextGame).setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.id.txtNextGameOpponent)).setText(newTeam.getValue("next_game_team_name"));
		
				String dateString = newTeam.getValue("next_game_date");
				if (dateString != null) {
					try {
						Date date = Utilities.parseShortDateString(dateString);
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						cal.add(Calendar.DATE, 1);
						String shortDate = CommonUtility.getDateTime(cal.getTime(), "MM/dd");
						((TextView) findViewById(R.id.txtNextGameDate)).setText(shortDate);
					} catch(ParseException e) {
						((TextView) findViewById(R.id.txtNextGameDate)).setText("");
					}
				} else {
					((TextView) findViewById(R.id.txtNextGameDate)).setText("");
				}
			}
			
			// The members are parsed from the same response string.
			showTeamMembers(data);
		} catch(JSONException e) {
			// A parse error in the team fields shows an ordinary error, while a failure to show
			// members is reported as fatal.
			runOnUiThread(createNewError("Unable to show team data."));
		}
	
	} 

	 private void showTeamMembers(String data) {
			try {
				teamMembers = ModelStore.loadFromSingleResponse(data).getSubModelStore("members");
				ListView listMembers = (ListView) findViewById(R.id.activity_team_screen_lvMemberList);
				// The last argument is true only when the viewer belongs to this team.
				listMembers.setAdapter(new TeamMemberAdapter(this, teamMembers.models, (SlamDunkApp.user.getValue("team_id").equals(team.getValue("id")))));
			}catch(Exception ex) {
				runOnUiThread(createNewFatalError("Unable to retrieve team members"));
				Log.e("TeamActivity", "Unable to retrieve team members: ", ex);
			}
	 }
	 
	 
   public void fetchTeamMembers() {
	  // The path is "teams/" followed by the team id, for example "teams/7".
	  SlamDunkApp.fetchWithoutSave("teams/"+ team.getValue("id"), TeamActivity.this, new RefreshTeamMembersHandler(), false);
  }
   
   
   @Override 
   protected void onPause() {
       // The dialog is dismissed when the activity pauses, so it is not left showing over a paused
       // screen.
       if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
           pleaseWaitDialog.dismiss();
       }
       super.onPause();
   }
   
   private class RefreshTeamMembersHandler extends NetworkDataHandler {
	   

       public RefreshTeamMembersHandler() {
           super();
           // Creating the handler replaces the activity's shared dialog field before onPreExecute
           // shows it.
           pleaseWaitDialog = new ProgressDialog(TeamActivity.this);
       }

       public void onPreExecute() {
           pleaseWaitDialog.setMessage("Fetching Team info...");
           pleaseWaitDialog.show();
       }


       public void onSuccess(String data) {
    	   // A null body is passed to onFail, which dismisses the dialog and shows a fatal error.
    	   if (data != null) {
               pleaseWaitDialog.dismiss();
               Log.e("TeamActivity", "Team data: " + data);
               // showData updates views, so it is posted to the UI thread together with the
               // response.
               runOnUiThread(new showDataRunnable(data));
           } else {
               onFail("Unable to retrieve team members.");
               Log.e("TeamActivity", "Unable to retrieve team members. Team data is null.");
           }
       }

       
       public void onFail(String message) {
           pleaseWaitDialog.dismiss();
           // The error is fatal, unlike the non-fatal one showData uses for parse errors.
           runOnUiThread(createNewFatalError(message));
           Log.e("TeamActivity", "Unable to retrieve team members. Error provided: " + message);
       }
   }

   
   /**
    * Holds the response so that showData can run later on the UI thread.
    */
   class showDataRunnable implements Runnable {
       String data;
       public showDataRunnable(String data) {
           this.data = data;
       }
       public void run() {
           showData(data);
       }
   }

}
