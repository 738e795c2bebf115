/*
 * Binds team Models to list rows showing name, motto, points rounded to two places with a " pts"
 * suffix, and the rank as an ordinal. Rows are inflated once and recycled through a ViewHolder
 * kept in the view's tag. A missing points or rank arrives as the string "null" and is shown as "0
 * pts" or as empty text.
 */
package com.selvovia.slamdunk.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovia.slamdunk.R;
import com.selvovia.util.CommonUtility;
import com.selvovia.util.Model;
import com.selvovia.util.Utilities;

import java.util.List;

public class TeamDataAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Activity context;
	private List<Model> teams;
	
	public TeamDataAdapter(Context mcontext, List<Model> mTeams) {
		// The context is cast to Activity, so any other kind of Context throws ClassCastException
		// here.
		this.context = (Activity)mcontext;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.teams = mTeams;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return (teams != null && teams.size() > 0) ? teams.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return teams.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("TeamDataAdapter", "Number of teams: " + getCount());
		ViewHolder holder;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.list_item_team, null);
        	holder = new ViewHolder();
        	holder.TeamName = (TextView) convertView.findViewById(R.id.list_item_team_textViewTeam_Name);
        	holder.TeamMoto = (TextView) convertView.findViewById(R.id.list_item_team_textViewTeam_Moto);
        	holder.TeamScore = (TextView) convertView.findViewById(R.id.list_item_team_textViewTeam_Score);
        	holder.TeamRank = (TextView) convertView.findViewById(R.id.list_item_team_textViewTeam_Rank);
        	
        	convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }         
        
        Model team = (Model) getItem(position);
                       
        holder.TeamName.setText(team.getValue("name"));
        holder.TeamMoto.setText(team.getValue("motto"));

        // The value is compared as text, so a Java null rather than "null" would throw
        // NullPointerException here.
        if (team.getValue("points").equals("null")) {
        	// set points to 0 had no scores
        	holder.TeamScore.setText("0 pts");
        } else {
        	// Parsed as a float and passed to CommonUtility.Round with 2 places; any text other
        	// than "null" that is not a number throws NumberFormatException.
        	holder.TeamScore.setText(String.valueOf(CommonUtility.Round(Float.parseFloat(team.getValue("points")), 2)) + " pts");
        }
        
        String rank = "";
        // The rule is if the team does not have a rank or is null just display nothing.
        if(!team.getValue("rank").equals("null")) {
        	// The rank must be an integer string. Because the text is set in every case, a team
        	// without a rank also clears the rank a recycled row showed.
        	rank = Utilities.ordinalize(Integer.parseInt(team.getValue("rank")));
        }
        holder.TeamRank.setText(rank);
        
		return convertView;
	}
	
    /**
     * Holds the four text views found at inflation so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView TeamName;
        TextView TeamMoto;
        TextView TeamScore;
        TextView TeamRank;
    }
}
