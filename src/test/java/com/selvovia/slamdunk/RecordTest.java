/*
 * Tests the record screens: the log list of entries, the entry screen where each button scores or
 * takes back a shot, and the free-throw question screen. The tests drive the real activities
 * against the test server, change seed rows to set up each case, and check results through the
 * stored entry models, the ball drawables and the result code 3 that the entry and free-throw
 * screens return.
 */
package com.selvovia.slamdunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovia.activities.HESTipActivity;
import com.selvovia.application.HESApp;
import com.selvovia.slamdunk.activities.EntryActivity;
import com.selvovia.slamdunk.activities.FreeThrowActivity;
import com.selvovia.slamdunk.activities.LogActivity;
import com.selvovia.util.Model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class RecordTest extends AppTestCase {

	private String score(ListView list, int position) {
		return rowText(list, position, R.id.logItemScore);
	}

	private LogActivity signInAndOpenLog() {
		signInJordan();
		return launch(LogActivity.class);
	}

	private String entryValue(String id, String key) {
		return HESApp.getData("entry", true).findModel("id", id).getValue(key);
	}

	private int ball(android.app.Activity activity, int id) {
		// Tells a ball's state by the resource id its drawable was made from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private EntryActivity openEntry(String id) {
		return launch(EntryActivity.class, new Intent(app, EntryActivity.class).putExtra("ENTRY_ID", id));
	}

	private void clickDialogButton(String title, int which) {
		dialog(title).getButton(which).performClick();
		idle();
	}

	@Test
	public void logListsEntriesNewestFirstAndOpensTheTappedOne() throws Exception {
		LogActivity log = signInAndOpenLog();
		ListView list = shownList(log, R.id.log_listViewLogList);
		assertEquals(5, list.getCount());
		assertEquals("101", ((Model) list.getItemAtPosition(0)).getValue("id"));
		assertEquals("104", ((Model) list.getItemAtPosition(4)).getValue("id"));
		assertEquals("5 points", score(list, 0));
		// Position 2 is entry 103, which has no points until the refresh below gives it 3.
		assertEquals("None", score(list, 2));

		seedRow("entries", 103).put("exercise_points", 3).put("points", 3).put("updated_at", "later");
		// Menu item 1 fetches the changed entry 103 from the server.
		shadowOf(log).clickMenuItem(1);
		waitFor(() -> "3".equals(entryValue("103", "points")));
		list = shownList(log, R.id.log_listViewLogList);
		assertEquals("3 points", score(list, 2));

		shadowOf(list).performItemClick(0);
		ShadowActivity.IntentForResult opened = shadowOf(log).getNextStartedActivityForResult();
		assertEquals(EntryActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals("101", opened.intent.getStringExtra("ENTRY_ID"));
		// The log starts the entry screen for a result with request code 1.
		assertEquals(1, opened.requestCode);

		com.selvovia.util.ModelStore entries = HESApp.getData("entry", false);
		entries.update("id", "101", "points", "9");
		entries.save();
		// Result 3 from the entry screen makes the log reread the store, so the locally saved 9
		// points appear on row 0.
		shadowOf(log).receiveResult(opened.intent, 3, new Intent());
		idle();
		assertEquals("9 points", score(shownList(log, R.id.log_listViewLogList), 0));
	}

	@Test
	public void entryTakesAndTakesBackShotsAndReturnsResult3() throws Exception {
		signInAndOpenLog();
		EntryActivity entry = openEntry("101");
		Calendar day = Calendar.getInstance();
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		day.setTime(utc.parse(seedRow("entries", 101).getString("logged_on")));
		day.add(Calendar.DATE, 1);
		// The expected title is logged_on parsed as a UTC date plus one day, formatted in the
		// default time zone.
		assertEquals(new SimpleDateFormat("EEE, MMM. dd").format(day.getTime()), entry.getSupportActionBar().getTitle());
		assertEquals(R.drawable.ball_3, ball(entry, R.id.img_produce_ball));
		// A highlighted ball marks a shot not yet scored and a plain one a scored shot, as the two
		// taps below show.
		assertEquals(R.drawable.ball_highlight_3, ball(entry, R.id.img_exercise_ball));

		entry.findViewById(R.id.btn_exercise).performClick();
		waitFor(() -> ball(entry, R.id.img_exercise_ball) == R.drawable.ball_3);
		assertEquals("3", entryValue("101", "exercise_points"));
		// points is the day's total: the 5 the entry held plus 3 for exercise gives 8.
		assertEquals("8", entryValue("101", "points"));

		entry.findViewById(R.id.btn_produce).performClick();
		// Taking back a shot asks first; answering no leaves the server row at 3 produce points.
		clickDialogButton("Are you sure?", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, seedRow("entries", 101).getInt("produce_points"));
		entry.findViewById(R.id.btn_produce).performClick();
		clickDialogButton("Are you sure?", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ball(entry, R.id.img_produce_ball) == R.drawable.ball_highlight_3);
		assertEquals("0", entryValue("101", "produce_points"));

		entry.onBackPressed();
		// Result 3 is what the log waits for to reload its rows.
		assertEquals(3, shadowOf(entry).getResultCode());
	}

	@Test
	public void lockedEntryShowsGameOverAndFreeThrowBallSaysWhy() {
		signInAndOpenLog();
		EntryActivity locked = openEntry("104");
		locked.findViewById(R.id.btn_exercise).performClick();
		assertEquals("Your scores are locked in.", message(dialog("Game Over")));
		// The locked entry refuses the shot, so exercise_points stays unset and reads back as the
		// string null.
		assertEquals("null", entryValue("104", "exercise_points"));

		EntryActivity missed = openEntry("103");
		// Entry 103 shows ball_miss_1 for a missed free throw, and entry 102 has already made one;
		// both refuse to open the question.
		assertEquals(R.drawable.ball_miss_1, ball(missed, R.id.img_free_throw_ball));
		missed.findViewById(R.id.btn_free_throw).performClick();
		assertTrue(message(dialog("Error")).startsWith("You missed the free-throw shot."));

		openEntry("102").findViewById(R.id.btn_free_throw).performClick();
		assertTrue(message(dialog("Error")).startsWith("You've already made the free-throw shot"));
	}

	/**
	 * Opens the question the way the entry does, checks it was started for a result with code 1,
	 * then launches it from that intent.
	 */
	private FreeThrowActivity openFreeThrow(EntryActivity entry) {
		entry.findViewById(R.id.btn_free_throw).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(entry).getNextStartedActivityForResult();
		assertEquals(FreeThrowActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(1, opened.requestCode);
		return launch(FreeThrowActivity.class, opened.intent);
	}

	/**
	 * Clicks the answer row whose letter label matches, failing the test if none does.
	 */
	private void answer(FreeThrowActivity freeThrow, String letter) {
		LinearLayout answers = (LinearLayout) freeThrow.findViewById(R.id.layoutAnswers);
		for (int i = 0; i < answers.getChildCount(); i++) {
			View row = answers.getChildAt(i);
			if (((TextView) row.findViewById(R.id.txtAnswerNum)).getText().toString().equals(letter)) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no answer " + letter);
	}

	@Test
	public void freeThrowShowsTheDaysQuestionAndScoresTheAnswer() throws Exception {
		// Clearing entry 102's free throw lets the end of the test answer it.
		seedRow("entries", 102).put("free_throw_points", JSONObject.NULL);
		signInAndOpenLog();
		EntryActivity entry = openEntry("101");
		FreeThrowActivity freeThrow = openFreeThrow(entry);
		assertEquals("How many cups of produce a day are suggested?", text(freeThrow, R.id.txtQuestion));
		ViewGroup answers = (ViewGroup) freeThrow.findViewById(R.id.layoutAnswers);
		assertEquals(3, answers.getChildCount());
		assertEquals("5 or more", ((TextView) answers.getChildAt(2).findViewById(R.id.txtAnswer)).getText().toString());

		freeThrow.findViewById(R.id.txtTip).performClick();
		Intent tip = nextStarted();
		assertEquals(HESTipActivity.class.getName(), tip.getComponent().getClassName());
		// The tip link opens tip 11 for the question's day.
		assertEquals("11", tip.getStringExtra("TIP_ID"));

		// C is right: the screen finishes with result 3, and once the entry receives it the
		// free-throw ball shows ball_1.
		answer(freeThrow, "C");
		assertEquals("You gained the free throw point.", message(dialog("Correct")));
		clickDialogButton("Correct", DialogInterface.BUTTON_NEUTRAL);
		assertTrue(freeThrow.isFinishing());
		assertEquals(3, shadowOf(freeThrow).getResultCode());
		shadowOf(entry).receiveResult(new Intent(app, FreeThrowActivity.class), 3, new Intent());
		idle();
		assertEquals(R.drawable.ball_1, ball(entry, R.id.img_free_throw_ball));

		FreeThrowActivity second = openFreeThrow(openEntry("102"));
		answer(second, "A");
		assertEquals("You missed the free throw. Try again tomorrow.", message(dialog("Incorrect")));
		// A wrong answer stores the free throw as 0 points.
		waitFor(() -> "0".equals(entryValue("102", "free_throw_points")));
	}

	@Test
	public void dayWithoutTipClosesTheFreeThrowScreen() {
		signInAndOpenLog();
		// Entry 105's day has no question, so the screen shows an error and closes once it is
		// dismissed.
		FreeThrowActivity freeThrow = openFreeThrow(openEntry("105"));
		assertEquals("Unable to fetch free-throw question", message(dialog("Error")));
		clickDialogButton("Error", DialogInterface.BUTTON_NEUTRAL);
		assertTrue(freeThrow.isFinishing());
	}
}
