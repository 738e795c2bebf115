/*
 * Supplies the service base URL and builds the navigation menu, adding the team and recipe items
 * only when the current user's promotion enables them. getPromotion parses the promotion JSON
 * stored on the shared user and returns null on any failure, which getAppMenu treats as "no
 * optional items". Clock syncing is throttled: syncTime records each attempt in the activity's
 * private preferences and starts SyncTimeClass at most once an hour. That task stores the
 * server-minus-device offset, which getClockDelta reads back. Every Context passed here must be an
 * Activity, because each method casts it to reach its preferences.
 */
package com.selvovia.slamdunk.application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.selvovia.application.HESApp;
import com.selvovia.slamdunk.activities.AccountsActivity;
import com.selvovia.slamdunk.activities.GamesActivity;
import com.selvovia.slamdunk.activities.LogActivity;
import com.selvovia.slamdunk.activities.ProfileActivity;
import com.selvovia.slamdunk.activities.RecipesActivity;
import com.selvovia.slamdunk.activities.TeamsActivity;
import com.selvovia.slamdunk.activities.TipsActivity;
import com.selvovia.util.AppMenuItem;
import com.selvovia.util.Model;
import com.selvovia.util.WebServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class SlamDunkApp extends HESApp {
	public static String baseURL = "https://api.courtside.example/v1/";
		
	// Returns the base URL for the app's environment
	@Override
	public String getBaseURL() { return baseURL; }
	
    // Returns list of AppMenuItems for navigation drawer
	@Override
	public List<AppMenuItem> getAppMenu() {

		List<AppMenuItem> appList = new ArrayList<AppMenuItem>();
		appList.add(new AppMenuItem("Record", LogActivity.class));
		appList.add(new AppMenuItem("Tips", TipsActivity.class));
		appList.add(new AppMenuItem("Scoreboard", GamesActivity.class));
		
		// A flag counts as on when its string value contains "t", so "t" and "true" both enable
		// it; with no promotion loaded neither item is offered.
		Model promotion = getPromotion();
		if (promotion != null && promotion.getValue("has_team_competition").contains("t")) {
			appList.add(new AppMenuItem("Teams", TeamsActivity.class));
		}
		if (promotion != null && promotion.getValue("has_recipes").contains("t")) {
			appList.add(new AppMenuItem("Recipes", RecipesActivity.class));
		}
		appList.add(new AppMenuItem("Profile", ProfileActivity.class));
		appList.add(new AppMenuItem("Accounts", AccountsActivity.class));
		return appList;
	}

	/**
	 * Parses the JSON string kept under "promotion" on the static user; any exception, such as a
	 * null user or malformed JSON, is logged and yields null rather than a partly filled model.
	 */
	public static Model getPromotion() {
		Model promotion = null;
		try {
			promotion = new Model();
			promotion.loadJSON(new JSONObject(user.getValue("promotion")));
		} catch(Exception ex) {
			Log.e("CCApp", "Unable to load promotion: ", ex);		
			promotion = null;
		}
		return promotion;
	}
    //syncs up phone time with time at URL
    public static class SyncTimeClass extends AsyncTask<Void, Void, Void> {
		
		Context context;
		public SyncTimeClass(Context c) {
			context = c;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Any failure here (network, substring bounds, parse, or a context that is not an
			// Activity) is printed and leaves the previously stored clockDelta untouched.
			try {
				// Trims one leading character here and two trailing ones on the next line before
				// the text reaches the date pattern, with "T" and "Z" then swapped or dropped to
				// fit "yyyy-MM-dd HH:mm:ss".
				String time = WebServices.sendGetRequest(baseURL + "devices/get_time", false, false).substring(1);
				time = time.substring(0,time.length()-2);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    // Parsing as UTC makes the result an absolute instant, directly comparable
				    // with System.currentTimeMillis().
				    format.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date d = format.parse(time.replaceAll("T", " ").replaceAll("Z", ""));
				Date today = new Date(System.currentTimeMillis());
				// Positive when the server is ahead of the device; a server 5000 ms ahead stores
				// 5000.
				long delta = d.getTime() - today.getTime();
				
				// Activity.getPreferences is private to that activity class, so the delta is only
				// visible to getClockDelta called with the same kind of activity.
				SharedPreferences sharedPref = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
		        editor.putLong("clockDelta", delta);
		        editor.commit();     
			} 
			catch (Exception e) {e.printStackTrace();}
			return null;
		}
	}
    public static void syncTime(Context context) {
    	SharedPreferences sharedPref = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
        long lastSync = sharedPref.getLong("lastSyncTime", 0);
        long currentTime = System.currentTimeMillis();
        // 3600000 ms is one hour; lastSyncTime defaults to 0, so the first call always syncs, and
        // because it is written before the task runs, a failed fetch is not retried until the hour
        // passes.
        if (currentTime - lastSync > 3600000) {	// Check every hour
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("lastSyncTime", currentTime);
            editor.commit();
            new SyncTimeClass(context).execute();
        }
    }
    public static long getClockDelta(Context context) {
    	SharedPreferences sharedPref = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
        // Returns 0 until a sync has succeeded, leaving device time uncorrected.
        long lastDelta = sharedPref.getLong("clockDelta", 0);
        return lastDelta;
    }
}
