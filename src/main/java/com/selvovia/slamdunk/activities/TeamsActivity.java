/*
 * Shows the team standings screen. Team models loaded under the "team" key are sorted by name or
 * by rank, then drawn into a list adapter, a table of name and record rows, and a header for the
 * user's own team. Loading reports to RefreshTeamsHandler, whose success callback stores the
 * models in teamslist, sorts them in the current mode and posts RefreshTeams to the UI thread to
 * rebuild every view. The showAZ flag and teamslist are shared by the menu, the sort classes and
 * the view builders.
 */
package com.selvovia.slamdunk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.selvovia.activities.HESHomeActivity;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.adapters.TeamDataAdapter;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.util.CommonUtility;
import com.selvovia.util.Model;
import com.selvovia.util.ModelSort;
import com.selvovia.util.NetworkHandler;
import com.selvovia.util.Utilities;

import java.util.Collections;
import java.util.List;

public class TeamsActivity extends HESHomeActivity {
	
	/**
	 * True while sorting A-Z and false while sorting by rank; it picks the sort after each load
	 * and which layouts are shown.
	 */
	private boolean showAZ;
	/**
	 * Assigned only in RefreshTeamsHandler.onSuccess, so it is null until a load has completed;
	 * the sorts reorder it in place.
	 */
	private List<Model> teamslist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teams);
		
		// Set before the load starts so the first successful load is sorted A-Z.
		showAZ = true;
		
		SlamDunkApp.loadData("team", "teams/compare", this, true, new RefreshTeamsHandler(), true, true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(1, 1, Menu.NONE, "Refresh").setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        SubMenu sub = menu.addSubMenu("Sort");
        sub.add(1, 3, Menu.NONE, "A-Z");
        sub.add(1, 4, Menu.NONE, "Rank");
        
        // A missing team id shows up here as the text "null", so My Team is offered only to users
        // who have a team.
        if(!SlamDunkApp.user.getValue("team_id").equals("null")){
        	sub.add(1, 5, Menu.NONE, "My Team");
        }
        
        MenuItem subMenu = sub.getItem();
        subMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.e("TeamsActivity","Item id:" + item.getItemId());
		Log.e("TeamsActivity","Group id: " + item.getGroupId());

		// Ids match those given in onCreateOptionsMenu: 1 is refresh, 3 is A-Z, 4 is rank and 5 is
		// my team.
		if (item.getItemId() == 1){
			// Reloads through a new handler, whose success callback re-sorts using the current
			// showAZ.
			SlamDunkApp.forceRefreshData("team", "teams/compare", this, true, new RefreshTeamsHandler(), true, true);
		} else if (item.getItemId() == 3){
			showAZ = true;
			// run() is called directly, so the sort happens on this thread rather than a new one,
			// and it posts RefreshTeams itself. Before a load has given teams, the load sorts them.
			if (teamslist != null) {
				new SortAlpha().run();
				runOnUiThread(new RefreshTeams());
			}
		} else if (item.getItemId() == 4){
			showAZ = false;
			if (teamslist != null) {
				new SortNum().run();
				runOnUiThread(new RefreshTeams());
			}
		} else if(item.getItemId() == 5){
			// Finds the user's team by id among the loaded teams; if none is returned, nothing
			// opens.
			Model team = SlamDunkApp.getData("team",true).findModel("id", SlamDunkApp.user.getValue("team_id"));
			if(team != null)
				teamClicked(team);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Checks string for return of "null"
	 * @param toCheck value to check
	 * @param def value returned when toCheck is null or "null"
	 * @return toCheck, or def if it is null or "null"
	 */
	public String checkNull(String toCheck, String def){
		// Example: checkNull("null", "0") and checkNull(null, "0") give "0", while checkNull("12",
		// "0") gives "12".
		if(toCheck == null || toCheck.equals("null")){
			toCheck = def;
		}
		
		return toCheck;
	}
	
	public void fillTable(){
		TableLayout tblTeam = (TableLayout)findViewById(R.id.tblTeams);
		
		// Does nothing when the current layout has no tblTeams table.
		if(tblTeam != null){
			// Clears earlier rows so each refresh rebuilds the table instead of appending to it.
			tblTeam.removeAllViews();
		
			TableRow row = (TableRow)this.getLayoutInflater().inflate(R.layout.teams_header, null);
			tblTeam.addView(row);
			
			// Each team adds three children: a name row, a record row and a divider.
			for(int i = 0; i < teamslist.size(); i++){
				Model team = teamslist.get(i);
				TableRow rowName = (TableRow)getLayoutInflater().inflate(R.layout.list_item_team_name, null);
				
				TextView txtTeamRank = (TextView)rowName.findViewById(R.id.txtTeamRank);
				txtTeamRank.setText(checkNull(team.getValue("rank"),"N/A"));
				
				TextView txtTeamName = (TextView)rowName.findViewById(R.id.txtTeamName);
				txtTeamName.setText(team.getValue("name"));
				
				//set up record row
				TableRow rowRecord = (TableRow)getLayoutInflater().inflate(R.layout.list_item_team_record, null);
				
				TextView txtTeamRecord = (TextView)rowRecord.findViewById(R.id.txtTeamRecord);
				// Builds wins-losses-ties with each missing value shown as 0; for example wins
				// "3", losses "null" and ties "1" give "3-0-1".
				txtTeamRecord.setText(checkNull(team.getValue("wins"),"0") + "-" + checkNull(team.getValue("losses"),"0") + "-" + checkNull(team.getValue("ties"),"0"));
				
				TextView txtTeamPoints = (TextView)rowRecord.findViewById(R.id.txtTeamPoints);
				txtTeamPoints.setText(checkNull(team.getValue("points"),"0"));
				
				TextView txtTeamPPG = (TextView)rowRecord.findViewById(R.id.txtTeamPPG);
				txtTeamPPG.setText(checkNull(team.getValue("points_per_game"),"0"));
				
				TextView txtTeamFGP = (TextView)rowRecord.findViewById(R.id.txtTeamFGP);
				txtTeamFGP.setText(checkNull(team.getValue("field_goal_percentage"),"0"));

				TextView txtTeamFTP = (TextView)rowRecord.findViewById(R.id.txtTeamFTP);
				txtTeamFTP.setText(checkNull(team.getValue("free_throw_percentage"),"0"));

				// Both rows open the same team, which is captured when the table is built.
				rowName.setOnClickListener(new TeamClickListener(team));
				rowRecord.setOnClickListener(new TeamClickListener(team));
				
				tblTeam.addView(rowName);
				tblTeam.addView(rowRecord);
				tblTeam.addView(getLayoutInflater().inflate(R.layout.teams_divider, null));
			}
			
			// The rank heading is hidden in A-Z mode and shown in rank mode.
			if(showAZ){
				findViewById(R.id.layoutRank).setVisibility(View.GONE);
			} else {
				findViewById(R.id.layoutRank).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Opens TeamActivity with the team's id as the TEAM_ID extra; list, table, header and menu
	 * taps all go through here.
	 */
	private void teamClicked(Model team){
		Log.e("TeamsActivity","Team clicked: " + team.getValue("name"));
		
		Intent intent = new Intent(this,TeamActivity.class);
		intent.putExtra("TEAM_ID", team.getValue("id"));
		startActivity(intent);
	}
	
	private void showHeader(){

		// Looks up the user's team the same way as the My Team menu item; when there is no match,
		// the header is hidden.
		Model team = SlamDunkApp.getData("team", true).findModel("id", SlamDunkApp.user.getValue("team_id"));
	      if(team != null){	
	    	  View v = findViewById(R.id.myTeamLayout);
				TextView name = (TextView)v.findViewById(R.id.list_item_team_textViewTeam_Name);
				TextView motto = (TextView)v.findViewById(R.id.list_item_team_textViewTeam_Moto);
				TextView txtrank = (TextView)v.findViewById(R.id.list_item_team_textViewTeam_Rank);
				TextView score = (TextView)v.findViewById(R.id.list_item_team_textViewTeam_Score);
				
				name.setText(team.getValue("name"));
				motto.setText(team.getValue("motto"));
				// Missing points show "0 pts". Otherwise the value is parsed as a float and passed
				// through CommonUtility.Round with 2 before "pts" is appended.
				if(team.getValue("points").equals("null"))
					score.setText("0 pts");
				else
					score.setText(String.valueOf(CommonUtility.Round(Float.parseFloat(team.getValue("points")), 2))+"pts");
				
				String rank = "";
				
				// Rank stays empty when it is missing; otherwise it is parsed as an int and
				// ordinalized.
				if (!team.getValue("rank").equals("null"))
					rank = Utilities.ordinalize(Integer.parseInt(team.getValue("rank")));
				
				txtrank.setText(rank);
				v.setOnClickListener(new TeamClickListener(team));
				v.setVisibility(View.VISIBLE);
		  } else {
			  findViewById(R.id.myTeamLayout).setVisibility(View.GONE);
		  }
	}
	
	/**
	 * Extends Thread but is only invoked through run(), so it sorts on the caller's thread and
	 * then hands the UI rebuild to the main thread.
	 */
	private class SortAlpha extends Thread{
		public void run(){
			Collections.sort(teamslist, new ModelSort.AtoZComparator("name"));
			Log.e("TeamsActivity","A-Z sorted!");
			Log.e("TeamsActivity","# of teams: " + teamslist.size());
			runOnUiThread(new RefreshTeams());
		}
	}
	
	private class SortNum extends Thread{
		public void run(){
			// Orders teams ascending by their rank field.
			Collections.sort(teamslist,new ModelSort.AscendingIntComparator("rank"));
			Log.e("TeamsActivity","Rank sorted!");
			Log.e("TeamsActivity","# of teams: " + teamslist.size());
			runOnUiThread(new RefreshTeams());
		}
	}
	
	/**
	 * Rebuilds all team views from teamslist; it touches views, so it is always posted with
	 * runOnUiThread.
	 */
	private class RefreshTeams implements Runnable{
		
		public void run(){
			ListView list = (ListView)findViewById(R.id.team_listViewTeamList);
			// A new adapter is set on each refresh, so the list follows the current order of
			// teamslist.
			list.setAdapter(new TeamDataAdapter(TeamsActivity.this,teamslist));
			list.setOnItemClickListener(new TeamItemClickListener());
			
			// The alphabet layout is the inverse of the rank heading in fillTable: it is visible
			// only in A-Z mode.
			if(showAZ){
				LinearLayout layoutAlpha = (LinearLayout)findViewById(R.id.layoutAlpha);
				if(layoutAlpha != null)
					layoutAlpha.setVisibility(View.VISIBLE);
			} else {
				LinearLayout layoutAlpha = (LinearLayout)findViewById(R.id.layoutAlpha);
				if(layoutAlpha != null)
					layoutAlpha.setVisibility(View.GONE);
			}
			
			fillTable();
			showHeader();
		}
	}
	
	private class TeamItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				
			//when team item is clicked
			Model team = (Model)parent.getItemAtPosition(position);

			teamClicked(team);
		}
	}
	
	private class TeamClickListener implements View.OnClickListener{
		
		Model team;
		
		public TeamClickListener(Model teamModel){
			team = teamModel;
		}
		
		@Override
		public void onClick(View v) {
			//when team item is clicked
			teamClicked(team);
		}
	}
	
	/**
	 * Receives load callbacks. Each load or refresh creates a new handler, and with it a new
	 * progress dialog.
	 */
	private class RefreshTeamsHandler extends NetworkHandler{

		private ProgressDialog pleaseWaitDialog = new ProgressDialog(TeamsActivity.this);
		
		@Override
		public void onFail(String message) {
			pleaseWaitDialog.dismiss();
			// The error is shown by posting ShowError to the UI thread.
			runOnUiThread(new ShowError(message));
		}

		@Override
		public void onPreExecute() {
			pleaseWaitDialog.setMessage("Refreshing Teams...");
			pleaseWaitDialog.show();
		}

		@Override
		public void onSuccess() {
			pleaseWaitDialog.dismiss();
			
			// Takes the models list from the loaded data; the sort below reorders it in place.
			teamslist = SlamDunkApp.getData("team",true).models;

			// Re-applies the current sort mode; the sort then posts RefreshTeams.
			if(showAZ)
				new SortAlpha().run();
			else
				new SortNum().run();
		}
	}
}
