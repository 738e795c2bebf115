/*
 * Abstract Application base that holds app-wide static state (current user, base URL) and an image
 * manager, and starts AsyncTasks for login and for fetching, caching and refreshing typed data
 * stores. Subclasses supply the base URL, read once in the constructor, and the app menu. onCreate
 * publishes the instance and builds the image manager over the cache directory, so instance()
 * returns null before then. The data entry points choose FetchDataTask, which replaces a store
 * from the server, or CompareDataTask, which sends id/updated_at pairs and merges the changes.
 * Each task reports to its handler from doInBackground, so callbacks run on the worker thread.
 */
package com.selvovia.application;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvovia.ui.views.httpImage.FileSystemPersistence;
import com.selvovia.ui.views.httpImage.HttpImageManager;
import com.selvovia.util.AppMenuItem;
import com.selvovia.util.Model;
import com.selvovia.util.ModelStore;
import com.selvovia.util.NetworkDataHandler;
import com.selvovia.util.NetworkHandler;
import com.selvovia.util.Utilities;
import com.selvovia.util.WebServices;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HESApp extends Application {
	public static List<AppMenuItem> appMenu;
	public static HESApp instance() {
		return instance;
	}
	public static Context currentContext;
	public static String baseURL = null;
	/**
	 * Set by loadLastUser, loadUser and LoginAsyncTask; CompareDataTask reads its id, so it must
	 * be set before any compare runs.
	 */
	public static Model user;
	
	public final static boolean DEBUG_MODE = true;
	private final static boolean DEBUG = true;
	
	private static HESApp instance;
	
	private String BASEDIR;
	private HttpImageManager mHttpImageManager;
	
	public HESApp() {
    	// Runs before onCreate and before subclass field initialisers, so a getBaseURL
    	// implementation cannot rely on its own instance fields.
    	baseURL = getBaseURL();
    }
	
	
	@Override
	public void onCreate() {
		super.onCreate();	
		instance = this;
		// Images are persisted under the app cache directory.
		BASEDIR = getCacheDir().getPath();
        mHttpImageManager = new HttpImageManager(new FileSystemPersistence(BASEDIR));        
	}
	
    public HttpImageManager getHttpImageManager() {
        return mHttpImageManager;
    }
	
	public abstract String getBaseURL();
	public abstract List<AppMenuItem> getAppMenu();
	
	public static void login(String username, String password, NetworkHandler nh, Context context) {
		LoginAsyncTask task = new LoginAsyncTask(username, password, nh, context);
		task.execute();
	}
	
	/**
	 * Takes the first model of the "user" store and copies its id and key into the static
	 * WebServices credentials.
	 */
	public static void loadLastUser() {
		ModelStore userStore = new ModelStore("user");
		userStore.load();
		
		user = userStore.getModel(0);
		Log.d("HESApp","Loaded last user: "+user.getValue("id"));
		
		// Integer.valueOf throws NumberFormatException if the stored id is not numeric.
		WebServices.user_id = Integer.valueOf(user.getValue("id"));
		WebServices.user_key = user.getValue("key");
	}
	
	/**
	 * Unlike loadLastUser, this leaves user and the credentials unchanged when no stored model has
	 * the given id.
	 */
	public static void loadUser(String user_id) {
		ModelStore userStore = new ModelStore("user");
		userStore.load();
		
		Model tempUser = userStore.findModel("id", user_id);
		
		if (tempUser != null) {
			user = tempUser;
			WebServices.user_id = Integer.valueOf(user.getValue("id"));
			WebServices.user_key = user.getValue("key");
		}
	}

	/**
	 * Fetches when the database file is missing or the store is empty. When the oldest row is at
	 * least 24 × 60 × 60 × 1000 = 86,400,000 ms old, it compares or fetches depending on compare.
	 * Otherwise it calls onSuccess at once on the caller's thread without starting a task.
	 */
	public static void loadData(String type, String url, Context context, boolean isUserDependent, NetworkHandler nh, boolean isPost, boolean compare) {
		if (dbExists(context, type)) {
			ModelStore ms = new ModelStore(type);
			ms.load(isUserDependent);
			
			if (ms.size() == 0) {
				nh.onPreExecute();
				new FetchDataTask(type, url, context, isUserDependent, nh, isPost).execute();
			} else {
				// Uses the oldest fetched_time, so one stale row refreshes the whole type.
				long time = ms.getOldestTime("fetched_time");
				// refresh data older than one day
				if ((System.currentTimeMillis() - time) >= 24 * 60 * 60 * 1000) {
					nh.onPreExecute();
					
					if (compare) {
						new CompareDataTask(type, url, context, nh).execute();
					} else {
						new FetchDataTask(type, url, context, isUserDependent, nh, isPost).execute();
					}
				} else {
					nh.onSuccess();
				}
			}
		} else {
			nh.onPreExecute();
			new FetchDataTask(type, url, context, isUserDependent, nh, isPost).execute();
		}
	}
	
	/**
	 * The raw response string goes to NetworkDataHandler.onSuccess; nothing is parsed or stored.
	 */
	public static void fetchWithoutSave(String url, Context context, NetworkDataHandler nh, boolean isPost) {
		nh.onPreExecute();
		new FetchDataNoSaveTask(url, context, nh, isPost).execute();
	}
	
	/**
	 * Same task choice as loadData but without the database or freshness checks.
	 */
	public static void forceRefreshData(String type, String url, Context context, boolean isUserDependent, NetworkHandler nh, boolean isPost, boolean compare) {
		nh.onPreExecute();
		
		if (compare) {
			new CompareDataTask(type, url, context, nh).execute();
		} else {
			new FetchDataTask(type, url, context, isUserDependent, nh, isPost).execute();
		}
	}
	
	public static void compareData(String type, String url, Context context, NetworkHandler nh) {
		if (dbExists(context, type)) {
			nh.onPreExecute();
			CompareDataTask cdt = new CompareDataTask(type, url, context, nh);
			cdt.execute();
		} else {
			// With no database yet there is nothing to compare, so it falls back to a full fetch,
			// user-dependent and posted.
			forceRefreshData(type, url, context, true, nh, true, false);
		}
	}
	
	public static ModelStore getData(String type, boolean isUserDependent) {
		ModelStore ms = new ModelStore(type);
		ms.load(isUserDependent);
		
		return ms;
	}
	
	public static ModelStore getDataBeforeNow(String type, boolean isUserDependent, String dateColumn) {
		ModelStore ms = new ModelStore(type);
		ms.loadWithTime(isUserDependent, dateColumn);
		
		return ms;
	}
	
	/**
	 * The data type name doubles as the database name under getDatabasePath.
	 */
	public static boolean dbExists(Context context, String dbName) {
		File dbFile = context.getDatabasePath(dbName);
		
		return dbFile.exists();
	}
	
	public static boolean userExists(Context context) {
		File dbFile = context.getDatabasePath("user");
		
		return dbFile.exists();
	}
	
	public static class FetchDataNoSaveTask extends AsyncTask<Void, Void, Void> {
		private String url;
		private Context context;
		private NetworkDataHandler nh;
		private Boolean isPost;
		
		public FetchDataNoSaveTask(String url, Context context, NetworkDataHandler nh, boolean isPost) {
			this.url = url;
			this.context = context;
			this.nh = nh;
			this.isPost = isPost;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each task sets the ModelStore context first, before any store is created on its
			// thread.
			ModelStore.setContext(context);
			String response;
			
			if (isPost) {
				response = WebServices.sendPostRequest(HESApp.baseURL+url, null, true);
			} else {
				response = WebServices.sendGetRequest(HESApp.baseURL+url, true, false);
			}
			
			// Called from doInBackground, so the handler runs on the worker thread.
			nh.onSuccess(response);
			
			return null;
		}

	}
	
	public static class FetchDataTask extends AsyncTask<Void, Void, Void> {
		private String url;
		private Context context;
		private NetworkHandler nh;
		private Boolean isPost;
		
		public FetchDataTask(String type, String url, Context context, boolean isUserDependent, NetworkHandler nh, boolean isPost) {
			this.url = url;
			this.context = context;
			this.nh = nh;
			this.isPost = isPost;
		}

		@Override
		protected Void doInBackground(Void... params) {
			ModelStore.setContext(context);
			String response;
			
			if (isPost) {
				response = WebServices.sendPostRequest(HESApp.baseURL+url, null, true);
			} else {
				response = WebServices.sendGetRequest(HESApp.baseURL+url, true, false);
			}
			
			try {
				ModelStore fetched = ModelStore.loadFromArrayResponse(response);
				
				// A null store means the response held no rows, which is reported as a failure.
				if (fetched != null) {
					// set the time this data was fetched
					fetched.setAll("fetched_time", String.valueOf(System.currentTimeMillis()));
					
					// Every fetched row gets the same fetched_time stamp before saving, which
					// loadData later reads through getOldestTime.
					fetched.loadNonUser();
					if (DEBUG) Log.d("HESApp:FetchData","ModelStore size: "+fetched.size());
					
					fetched.save();
				} else {
					if (DEBUG) Log.d("HESApp:FetchData","No data returned!");
					nh.onFail("No data found!");
					return null;
				}
			} catch (JSONException e) {
				nh.onFail("Unable to fetch data from server");
				Log.e("HESApp","ERROR: FetchDataTask(): ",e);
				return null;
			} catch (Exception ex) {
				nh.onFail("An unknown error has occurred...");
				Log.e("HESApp","ERROR: FetchDataTask(): ",ex);
				return null;
			}
			
			// Reached only after save completes; each failure path returns right after onFail, so
			// the handler gets exactly one of the two calls.
			nh.onSuccess();
			
			return null;
		}
	}
	
	public static class CompareDataTask extends AsyncTask<Void, Void, Void> {
		String type;
		String url;
		Context context;
		NetworkHandler nh;
		
		public CompareDataTask(String type, String url, Context context, NetworkHandler nh) {
			this.type = type;
			this.url = url;
			this.context = context;
			this.nh = nh;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			ModelStore.setContext(context);
			
			// Loads the whole store without user filtering, then keeps the rows whose user_id
			// matches the current user's id.
			ModelStore ms = new ModelStore(type);
			ms.load(false);
			
			List<Model> list = ms.findModels("user_id", user.getValue("id"));
			
			try {
				JSONObject toSend = new JSONObject();
				JSONArray versions = new JSONArray();
				JSONObject tempObject = new JSONObject();
				
				// Builds {pluralized type: [{id, updated_at}, …]}, one object per matching row;
				// with no rows it sends an empty array.
				for (int i=0;i<list.size();i++) {
					tempObject = new JSONObject();
					tempObject.put("id", list.get(i).getValue("id"));
					tempObject.put("updated_at", list.get(i).getValue("updated_at"));
					versions.put(tempObject);
				}
				toSend.put(Utilities.pluralize(type),versions);
				
				Log.e("HESApp","Posting compare: "+HESApp.baseURL+url);
				
				String response = WebServices.postJSON(HESApp.baseURL+url,toSend);
				 
				// Only a response containing "{" is parsed; anything else skips the merge and save
				// but still ends in onSuccess.
				if (response.contains("{")) {
					JSONArray arr = new JSONArray(response);
					
					JSONObject wrapper;
					JSONObject row;
					
					for (int i=0;i<arr.length();i++) {
						// Each element wraps its row under a single key, so {"tip": {…}} yields
						// the inner object.
						wrapper = new JSONObject(arr.getString(i));
						row = wrapper.getJSONObject(wrapper.keys().next());
						
						ms.compareUpdate(row);
					}
					
					// Saved once after all rows have been merged into the loaded store.
					ms.save();
				}
			} catch (Exception ex) {
				nh.onFail("Unable to parse data");
				Log.e("HESApp:CompareDataTask","Unable to parse data: ",ex);
				return null;
			}
			
			nh.onSuccess();
			
			return null;
		}
	}
	
	/**
	 * Login runs in order: check the base URL, authenticate the credentials, map a failure status
	 * to a message, obtain a key, then fetch and store the user record.
	 */
	public static class LoginAsyncTask  extends AsyncTask<Void, Void, Void> {
		String username;
		String password;
		NetworkHandler nh;
		Context context;
		
		public LoginAsyncTask(String username, String password, NetworkHandler nh, Context context) {
			this.username = username;
			this.password = password;
			this.nh = nh;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {	
			ModelStore.setContext(context);
			// Unlike the other entry points, onPreExecute is called here on the worker thread,
			// inside doInBackground.
			nh.onPreExecute();
			
			if (HESApp.baseURL == null) {
				nh.onFail("Programming error: Base URL not set");
			} else {
				// A result of -1 is a failure; lastRequestCode selects the message: 401 for bad
				// credentials, 409 for a missing mobile password, 403 for a blocked organization,
				// and a generic message otherwise.
				if (WebServices.login(username, password, HESApp.baseURL+"devices/authenticate") == -1) {
					if (WebServices.lastRequestCode == 401) {
						nh.onFail("Your email and password could not be verified. Double check that you entered them correctly.");
					} else if (WebServices.lastRequestCode == 409) {
						nh.onFail("You haven't created a mobile password. Please log into the website and add it in your Profile.");
					} else if (WebServices.lastRequestCode == 403) {
						nh.onFail("Your organization does not allow mobile connectivity at this time.");
					} else nh.onFail("An unknown error has occurred");
				} else {
					String key;
					
					try {
						key = WebServices.authenticate(password, HESApp.baseURL+"devices");
					} catch (JSONException e) {
						nh.onFail("Your data could not be retrieved. Please check your internet connection.");
						return null;
					}
					
					if (key != null) {
						// The user URL uses WebServices.user_id as it stands after the two calls
						// above.
						String response = WebServices.sendGetRequest(HESApp.baseURL+"users/"+WebServices.user_id, true, false);
						
						try {
							ModelStore userStore = ModelStore.loadFromSingleResponse(response);
							user = userStore.getModel(0);
							// Storing the key with the user lets loadLastUser and loadUser restore
							// WebServices.user_key later.
							user.addProperty("key", WebServices.user_key);
							
							userStore.save(false);
						} catch (JSONException e) {
							nh.onFail("Your data could not be retrieved. Please check your internet connection.");
							return null;
						}
	
						nh.onSuccess();
	
					} else {
						nh.onFail("Your data could not be retrieved. Please check your internet connection.");
					}
				}
			}
			
			return null;
		}
	}
}
