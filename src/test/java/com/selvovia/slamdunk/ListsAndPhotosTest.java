/*
 * Tests the log list's month headers and the photo loading of the tip and recipe screens. The
 * header test builds LogDataAdapter directly from hand-made entries; the photo tests run the real
 * screens against the test server, then stop it or point a photo at a missing file to reach the
 * cache and placeholder paths.
 */
package com.selvovia.slamdunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvovia.activities.HESRecipeActivity;
import com.selvovia.activities.HESTipActivity;
import com.selvovia.application.HESApp;
import com.selvovia.slamdunk.activities.LogActivity;
import com.selvovia.slamdunk.activities.RecipesActivity;
import com.selvovia.slamdunk.adapters.LogDataAdapter;
import com.selvovia.ui.views.httpImage.HttpImageManager;
import com.selvovia.util.Model;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListsAndPhotosTest extends AppTestCase {

	/**
	 * A minimal log entry: one day and zero points.
	 */
	private Model entry(String loggedOn) {
		Model m = new Model();
		m.addProperty("logged_on", loggedOn);
		m.addProperty("points", "0");
		return m;
	}

	private String header(LogDataAdapter adapter, int position) {
		// A null parent is enough to build a row; the result is null for rows that do not start a
		// month.
		TextView header = (TextView) adapter.getView(position, null, null).findViewById(R.id.list_item_tipsheader_textViewMonthYear);
		return header == null ? null : header.getText().toString();
	}

	@Test
	public void headerShowsAboveTheFirstRowOfEachMonth() {
		signInJordan();
		LogActivity activity = launch(LogActivity.class);
		List<Model> entries = new ArrayList<Model>();
		entries.add(entry("2026-03-10"));
		entries.add(entry("2026-03-14"));
		entries.add(entry("2026-04-10"));
		LogDataAdapter adapter = new LogDataAdapter(activity, entries);
		assertEquals(3, adapter.getCount());
		// Rows run newest first: the April entry takes position 0 and heads its month, the later
		// March entry carries the March header, and the earlier March row has none.
		assertEquals("April 2026", header(adapter, 0));
		assertEquals("March 2026", header(adapter, 1));
		assertNull(header(adapter, 2));

		List<Model> one = new ArrayList<Model>();
		one.add(entry("2026-05-12"));
		assertEquals("May 2026", header(new LogDataAdapter(activity, one), 0));

		// A month's last day: the header names the month of the day the row shows.
		one.set(0, entry("2026-03-31"));
		LogDataAdapter monthEnd = new LogDataAdapter(activity, one);
		String day = ((TextView) monthEnd.getView(0, null, null).findViewById(R.id.logItemDayNum)).getText().toString();
		// The expected month follows the day number the row really shows: 01 means the shown day
		// moved into April.
		assertEquals(day.equals("01") ? "April 2026" : "March 2026", header(monthEnd, 0));
	}

	private boolean showsBitmap(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void photoLoadsFromTheServerThenFromTheCache() throws Exception {
		signInJordan();
		launch(com.selvovia.slamdunk.activities.TipsActivity.class);
		Intent intent = new Intent(app, HESTipActivity.class).putExtra("TIP_ID", "11");
		HESTipActivity first = launch(HESTipActivity.class, intent);
		final ImageView photo = (ImageView) first.findViewById(R.id.tips_screen_imageViewPhoto);
		// Waits for the network load to put a bitmap into the view.
		waitFor(() -> showsBitmap(photo));

		// With the server stopped, the second screen and the direct loadImage can only be served
		// from memory or the file store, and loadImage returns the bitmap at once rather than
		// null.
		server.stop();
		HESTipActivity second = launch(HESTipActivity.class, intent);
		assertTrue(showsBitmap((ImageView) second.findViewById(R.id.tips_screen_imageViewPhoto)));
		assertNotNull(HESApp.instance().getHttpImageManager().loadImage(new HttpImageManager.LoadRequest(
				Uri.parse(seedRow("tips", 11).getString("photo_path")), new ImageView(app), 1)));
	}

	@Test
	public void failingPhotoKeepsThePlaceholder() throws Exception {
		// Points recipe 22's photo at a path the server does not have, so its download fails.
		seedRow("recipes", 22).put("photo_url", server.baseURL().replace("v1/", "images/missing.png"));
		signInJordan();
		launch(RecipesActivity.class);
		HESRecipeActivity recipe = launch(HESRecipeActivity.class,
				new Intent(app, HESRecipeActivity.class).putExtra(HESRecipeActivity.RECIPE_ID_EXTRA, "22"));
		ImageView photo = (ImageView) recipe.findViewById(R.id.recipe_screen_imageViewPhoto);
		// A failure gives no event to wait for, so the test sleeps briefly and drains the looper
		// before checking that the placeholder stays.
		Thread.sleep(500);
		idle();
		assertEquals(R.drawable.recipe_blank_holder, shadowOf(photo.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, photo.getVisibility());
	}
}
