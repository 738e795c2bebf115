/*
 * Binds team member Models to rows showing name, points per game to one decimal, field goal and
 * free throw rates as whole percentages, and an avatar. Avatars come from the app-wide
 * HttpImageManager, which gets the target ImageView and a placeholder drawable with each request.
 * Rows are inflated once and recycled through a ViewHolder kept in the view's tag, so later
 * getView calls only rebind values. The adapter reads the list it was given at construction and
 * does not hold a copy of it.
 */
package com.selvovia.slamdunk.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.ui.views.httpImage.HttpImageManager;
import com.selvovia.util.Model;

import java.util.List;

public class TeamMemberAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Activity context;
	private List<Model> teamMember;
	private HttpImageManager mHttpImageManager;
	private boolean showPoints;
	
	/**
	 * The context is cast to Activity, so any other kind of Context throws ClassCastException
	 * here.
	 */
	public TeamMemberAdapter(Context mcontext, List<Model> mTeamMember, boolean showPoints) {
		this.context = (Activity)mcontext;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.teamMember = mTeamMember;
        mHttpImageManager = SlamDunkApp.instance().getHttpImageManager();
        this.showPoints = showPoints;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView index the list directly and depend
		// on positions staying below this count.
		return (teamMember != null && teamMember.size() > 0) ? teamMember.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.teamMember.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.list_item_team_member, null);
        	holder = new ViewHolder();
        	holder.txtName = (TextView) convertView.findViewById(R.id.list_item_team_member_name);
        	holder.txtPPG = (TextView) convertView.findViewById(R.id.list_item_team_member_ppg);
        	holder.txtFG = (TextView) convertView.findViewById(R.id.list_item_team_member_fg);
        	holder.txtFT = (TextView) convertView.findViewById(R.id.list_item_team_member_ft);
        	holder.avatar = (ImageView) convertView.findViewById(R.id.imgLeft);
        	
        	convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Model tm = this.teamMember.get(position);
                
        // A missing last name is joined as the text "null", e.g. "Ann null".
        holder.txtName.setText(tm.getValue("first_name") + " " + (tm.getValue("last_name")));

        // Rounds to one decimal: 12.36 becomes 123.6, rounds to 124, then divides back to 12.4.
        float ppg = Math.round(tm.getFValue("average_ppg", 0, 2) * 10.0f) / 10.0f;
        holder.txtPPG.setText(Float.toString(ppg));
        // Treats the value as a fraction and shows a whole percent: 0.4567 becomes 45.67, which
        // rounds to 46; free throws below follow the same steps.
        holder.txtFG.setText(Integer.toString(Math.round(tm.getFValue("field_goal", 0, 5) * 100)));
        holder.txtFT.setText(Integer.toString(Math.round(tm.getFValue("free_throw", 0, 5) * 100)));
        
        // A member without a photo path shows the plain avatar, not that of the recycled view.
        if(tm.getValue("photo_path") != null)
        {
        	// A bitmap returned at once is set here; a null return leaves the ImageView to the
        	// request handed to the manager.
        	Bitmap bitmap = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(Uri.parse(tm.getValue("photo_path")), holder.avatar, 1, R.drawable.ic_avatar));
			if (bitmap != null){
				holder.avatar.setImageBitmap(bitmap);
			}
        } else {
        	holder.avatar.setImageResource(R.drawable.ic_avatar);
        }
				
		return convertView;
	}
	
    /**
     * Returns def for a Java null or the literal text "null", so ("null", "0") gives "0" and ("7",
     * "0") gives "7".
     */
    private String getValueOrDefault(String value, String def) {
    	return ((value == null || value.equals("null")) ? def : value);
    }
    
    /**
     * Holds the row's four text views and avatar found at inflation.
     */
    class ViewHolder {
        TextView txtPPG;
        TextView txtName;
        TextView txtFG;
        TextView txtFT;
        ImageView avatar;
    }
}
