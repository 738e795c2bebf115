package com.selvovia.slamdunk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovia.activities.HESHomeActivity;
import com.selvovia.application.HESApp;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.stubs.StubServer;
import com.selvovia.util.ModelStore;
import com.selvovia.util.NetworkHandler;
import com.selvovia.util.WebServices;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the server stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, StubServer.SEED);
		SlamDunkApp.baseURL = HESApp.baseURL = server.baseURL();
		app = RuntimeEnvironment.getApplication();
		ModelStore.context = app;
		HESApp.user = null;
		WebServices.user_id = 0;
		WebServices.user_key = null;
		HESHomeActivity.selectedItem = 0;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs in through HESApp.login; returns the failure message, or null on success. */
	protected String signIn(String email, String password) {
		final String[] result = new String[2];
		HESApp.login(email, password, new NetworkHandler() {
			public void onSuccess() { result[0] = "ok"; }
			public void onFail(String err) { result[1] = err; }
		}, app);
		waitFor(() -> result[0] != null || result[1] != null);
		return result[1];
	}

	protected void signInJordan() {
		if (signIn("jordan@example.com", "hoops") != null) fail("sign in failed");
	}

	/** Runs the main looper until the condition holds, for up to 15 s. */
	protected void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) fail("timed out");
				Thread.sleep(20);
				idle();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(app, type));
	}

	/** Waits for the next activity the app starts. */
	protected Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for an alert dialog with this title, other than a progress dialog. */
	protected AlertDialog dialog(final String title) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits for the list's adapter, then lays out its rows. */
	protected ListView shownList(Activity activity, int id) {
		final ListView list = (ListView) activity.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return list;
	}

	protected String rowText(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	protected String text(Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		assertNotNull(view);
		return view.getText().toString();
	}

	/** A row of the seed data by id, to change it as the server's own data. */
	protected JSONObject seedRow(String table, int id) throws Exception {
		JSONArray rows = server.data().getJSONArray(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt("id") == id) return rows.getJSONObject(i);
		}
		throw new AssertionError("no " + table + " " + id);
	}
}
