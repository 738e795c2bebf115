/*
 * Shows one recipe: its photo, its title and an HTML body. The view starts hidden and only appears
 * once setRecipe fills it. setRecipe depends on onCreateView having run first; if the view is
 * still null, it logs and returns without showing anything.
 */
package com.selvovia.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvovia.android_hes_library.R;
import com.selvovia.application.HESApp;
import com.selvovia.ui.views.BuglessWebView;
import com.selvovia.ui.views.httpImage.HttpImageManager;
import com.selvovia.util.Model;

import java.util.Locale;

public class RecipeFragment extends SherlockFragment {
	protected View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recipe, container, false);
		// Kept invisible so an empty recipe screen is never shown before a recipe arrives.
		view.setVisibility(View.INVISIBLE);
		return view;
	}

	public void setRecipe(Model recipe) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);

			ImageView recipeImage = (ImageView) view
					.findViewById(R.id.recipe_screen_imageViewPhoto);
			if (recipeImage != null) {
				HttpImageManager mHttpImageManager = HESApp.instance()
						.getHttpImageManager();
				// The request carries the photo URI, the target view, the value 2 and a
				// placeholder drawable for the photo slot.
				HttpImageManager.LoadRequest lr = new HttpImageManager.LoadRequest(
						Uri.parse(recipe.getValue("photo_url")), recipeImage,
						2, R.drawable.recipe_blank_holder);
				// If loadImage returns a bitmap, it is set at once. If it returns null, the image
				// view is left as it is.
				Bitmap recipeImageBitmap = mHttpImageManager.loadImage(lr);
				if (recipeImageBitmap != null) {
					recipeImage.setImageBitmap(recipeImageBitmap);
				}
			} else {
				Log.e("RecipeFragment", "Unable to find recipeImage!");
			}

			TextView recipeName = (TextView) view
					.findViewById(R.id.recipe_screen_textViewName);
			recipeName.setText(recipe.getValue("title"));

			BuglessWebView webViewDescription = (BuglessWebView) view
					.findViewById(R.id.recipe_screen_webViewDescription);

			// The colour resource is read as text and reduced to a six-digit HTML colour. For
			// example, "#ff1a2b3c" becomes "#FF1A2B3C" and then "#1A2B3C", which the body tag can
			// use as its background.
			String color = getResources().getString(R.color.bg_app)
					.toUpperCase(Locale.getDefault()).replace("#FF", "#");
			String htmlText = recipe.getValue("content");

			// The body is wrapped in a body tag with the app background colour. The MIME type and
			// the default encoding both declare UTF-8, so non-ASCII content is decoded the same
			// way.
			webViewDescription.getSettings().setDefaultTextEncodingName("utf-8");
			webViewDescription.loadData(
					"<body bgcolor=\"" + color + "\">" + htmlText + "</body>",
					"text/html; charset=UTF-8", null);

		} else {
			Log.e("RecipeFragment", "View is null!");
		}
	}
}
