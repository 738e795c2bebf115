/*
 * Home screen for recipes. Its course buttons open the recipe search activity with a filter, and
 * its recipe-of-the-day panel opens that recipe. onCreateView gives each button a
 * RecipeFilterClickListener; the "All" button's listener has no key. setRecipeOfDay must run after
 * onCreateView. It fills the photo and title and makes the panel clickable with a
 * RecipeOfDayClickListener that holds the given recipe.
 */
package com.selvovia.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvovia.activities.HESRecipeActivity;
import com.selvovia.activities.HESRecipeSearchActivity;
import com.selvovia.android_hes_library.R;
import com.selvovia.application.HESApp;
import com.selvovia.ui.views.httpImage.HttpImageManager;
import com.selvovia.util.Model;

public class RecipeHomeFragment extends SherlockFragment {
	protected View view;
	protected HttpImageManager mHttpImageManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recipe_home, container, false);
		View btnBreakfast = view.findViewById(R.id.btnBreakfast);
		View btnLunch = view.findViewById(R.id.btnLunch);
		View btnDinner = view.findViewById(R.id.btnDinner);
		View btnSnacks = view.findViewById(R.id.btnSnacks);
		View btnAll = view.findViewById(R.id.btnAll);

		// Each course button sends key "course" with its own value, so Breakfast, Lunch, Dinner
		// and Snacks differ only in the value sent.
		btnBreakfast.setOnClickListener(new RecipeFilterClickListener("course",
				"Breakfast"));
		btnLunch.setOnClickListener(new RecipeFilterClickListener("course",
				"Lunch"));
		btnDinner.setOnClickListener(new RecipeFilterClickListener("course",
				"Dinner"));
		btnSnacks.setOnClickListener(new RecipeFilterClickListener("course",
				"Snacks"));
		// With no key, this listener starts the search activity with no filter extras at all.
		btnAll.setOnClickListener(new RecipeFilterClickListener());

		return view;
	}

	public void setRecipeOfDay(Model recipe) {
		if (view != null) {
			if (recipe != null) {
				ImageView recipeOfDayPhoto = (ImageView) view
						.findViewById(R.id.recipes_imageViewRecipe_of_day_Photo);
				// The title and the click listener are set only inside this check. If the photo
				// view is missing, the panel stays blank and cannot be clicked.
				if (recipeOfDayPhoto != null) {
					mHttpImageManager = HESApp.instance().getHttpImageManager();
					// This request has no extra options or placeholder, unlike the one used on the
					// single-recipe screen.
					HttpImageManager.LoadRequest request = new HttpImageManager.LoadRequest(
							Uri.parse(recipe.getValue("photo_url")), recipeOfDayPhoto);

					Bitmap recipeOfDayImage = mHttpImageManager.loadImage(request);
					if (recipeOfDayImage != null) {
						recipeOfDayPhoto.setImageBitmap(recipeOfDayImage);
					}

					TextView name = (TextView) view
							.findViewById(R.id.txt_recipe_of_day_name);
					name.setText(recipe.getValue("title"));

					FrameLayout recipeOfDayFrame = (FrameLayout) view
							.findViewById(R.id.frame_recipe_of_day);
					recipeOfDayFrame.setOnClickListener(new RecipeOfDayClickListener(
							recipe));
				}
			} else {
				Log.e("RecipeHomeFragment", "No recipe was passed!");
			}
		} else {
			Log.e("RecipeHomeFragment", "View is null!");
		}
	}

	/**
	 * Opens the search activity. It adds the filter extras only when a key was given, so the
	 * no-argument form means no filter.
	 */
	public class RecipeFilterClickListener implements OnClickListener {
		private String key;
		private String value;

		public RecipeFilterClickListener() {
		}

		public RecipeFilterClickListener(String k, String v) {
			key = k;
			value = v;
		}

		@Override
		public void onClick(View clickedView) {
			Intent intent = new Intent(getActivity(),
					HESRecipeSearchActivity.class);
			if (key != null) {
				intent.putExtra("filter_key", key);
				intent.putExtra("filter_value", value);
				// filter_exact false asks the search side for a match that is not exact, not an
				// equality match.
				intent.putExtra("filter_exact", false);
			}
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Holds the recipe that was shown when the panel was filled, and opens the recipe screen with
	 * its "id" value under "RECIPE_ID".
	 */
	public class RecipeOfDayClickListener implements OnClickListener {
		private Model recipeOfDay;

		public RecipeOfDayClickListener(Model recipe) {
			recipeOfDay = recipe;
		}

		@Override
		public void onClick(View clickedView) {
			Intent intent = new Intent(getActivity(), HESRecipeActivity.class);
			intent.putExtra("RECIPE_ID", recipeOfDay.getValue("id"));
			getActivity().startActivity(intent);
		}
	}
}
