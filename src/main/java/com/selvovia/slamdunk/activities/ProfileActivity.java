/*
 * Fills the profile screen from the in-memory SlamDunkApp.user and promotion models, then loads
 * the "team" data from "teams/compare" to add the team name and motto. Team and motto start
 * hidden. RefreshTeamsHandler.onSuccess shows them only when it finds a team whose id matches the
 * user's team_id. The user and company pictures come from the shared HttpImageManager.
 */
package com.selvovia.slamdunk.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovia.activities.HESHomeActivity;
import com.selvovia.application.HESApp;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.ui.views.httpImage.HttpImageManager;
import com.selvovia.util.Model;
import com.selvovia.util.NetworkHandler;

public class ProfileActivity extends HESHomeActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The user must already be loaded; a user without a promotion shows no program.
        Model user = SlamDunkApp.user;
        Model promotion = SlamDunkApp.getPromotion();
        
        TextView name = (TextView)findViewById(R.id.profileName);
        TextView promo = (TextView)findViewById(R.id.profileCompany);
        TextView team = (TextView)findViewById(R.id.profileTeam);
        TextView motto = (TextView)findViewById(R.id.profileMotto);
        TextView ppg = (TextView)findViewById(R.id.profilePPG);
        TextView fgp = (TextView)findViewById(R.id.profileFGP);
        TextView ftp = (TextView)findViewById(R.id.profileFTP);
        
        name.setText(user.getValue("first_name") + " " + user.getValue("last_name"));
        if (promotion != null) promo.setText(promotion.getValue("program_name"));
        
        // Only the literal text "null" hides the averages row. Any other value is read as a number
        // and shown.
        if (user.getValue("average_ppg").equals("null")) {
        	LinearLayout layout = (LinearLayout)findViewById(R.id.layoutAverages);
        	layout.setVisibility(View.GONE);
        } else {
        	// The average is shown with whatever decimals Float.toString produces.
        	ppg.setText(Float.toString(user.getFValue("average_ppg", 0, 1)));
        	// The fraction is scaled to a percentage and the int cast truncates it. For example,
        	// 0.459 becomes 45.9 and is shown as "45".
        	fgp.setText(Integer.toString((int)(user.getFValue("field_goal", 0, 2) * 100)));
        	ftp.setText(Integer.toString((int)(user.getFValue("free_throw", 0, 2) * 100)));
        }
        
        // These views stay hidden until the team lookup in RefreshTeamsHandler succeeds.
        team.setVisibility(View.GONE);
        motto.setVisibility(View.GONE);
        
        ImageView userImage = (ImageView) findViewById(R.id.profileImgProfile);
        ImageView companyImage = (ImageView) findViewById(R.id.profileImgPromo);

	    // User image
	    HttpImageManager mHttpImageManager = HESApp.instance().getHttpImageManager();
	    // The bitmap is set here only when loadImage returns one. A null result leaves the view as
	    // it is.
	    Bitmap bmp = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(Uri.parse(user.getValue("photo_path")), userImage, 2));
	    if (bmp != null) {
	    	userImage.setImageBitmap(bmp);
	    }
	    
	    // Company image
	    bmp = (promotion == null) ? null : mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(Uri.parse(promotion.getValue("photo_path")), companyImage, 2));
	    if (bmp != null) {
	    	companyImage.setImageBitmap(bmp);
	    }
        
        // Called last, so the views the handler fills in already exist.
        SlamDunkApp.loadData("team", "teams/compare", this, true, new RefreshTeamsHandler(), true, true);
    }
	
	private class RefreshTeamsHandler extends NetworkHandler {
    	private ProgressDialog pleaseWaitDialog = new ProgressDialog(ProfileActivity.this);
    	
		public RefreshTeamsHandler() {
			super();
		}
		
	    public void onPreExecute() {
	    	pleaseWaitDialog.setMessage("Refreshing...");
	        pleaseWaitDialog.show();
	    };
	    
	    public void onFail(String message) {
	    	pleaseWaitDialog.dismiss();
	    	runOnUiThread(new ShowError(message));
	    };
	    
	    public void onSuccess() {
	    	pleaseWaitDialog.dismiss();
	    	
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			// Looks up the team whose id equals the user's team_id. If no team matches,
	    			// team and motto stay hidden.
	    			Model team = SlamDunkApp.getData("team", true).findModel("id", SlamDunkApp.user.getValue("team_id"));
	    	    	if (team != null) {
	    	    		TextView teamName = (TextView)findViewById(R.id.profileTeam);
	    	    		teamName.setText(team.getValue("name"));

	    	    		TextView teamMotto = (TextView)findViewById(R.id.profileMotto);
	    	    		teamMotto.setText(team.getValue("motto"));
	    	    		
	    	    		// The views are made visible only after their text is set.
	    	    		findViewById(R.id.profileTeam).setVisibility(View.VISIBLE);
	    	    		findViewById(R.id.profileMotto).setVisibility(View.VISIBLE);
	    	    	}
	    		}
	    	});
	    };
    }
}
