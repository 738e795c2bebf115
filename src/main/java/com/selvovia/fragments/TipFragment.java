/*
 * Shows one tip: its photo, title and HTML content. onCreateView looks up the three views and the
 * shared image manager once and keeps them in fields. setTip then fills those views, so it must
 * not be called before onCreateView.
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

public class TipFragment extends SherlockFragment {
	protected View view;
	protected Model tip;
	protected ImageView photo;
	protected TextView name;
	protected BuglessWebView description;
	protected HttpImageManager mHttpImageManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tip, container, false);
		photo = (ImageView) view.findViewById(R.id.tips_screen_imageViewPhoto);
		name = (TextView) view.findViewById(R.id.tips_screen_textViewName);
		description = (BuglessWebView) view
				.findViewById(R.id.tips_screen_webViewDescription);
		mHttpImageManager = HESApp.instance().getHttpImageManager();
		return view;
	}

	public void setTip(Model tip) {
		// The tip is stored even when it is null, which replaces any earlier tip in the field.
		this.tip = tip;
		if (tip != null) {

			// PHOTO
			String photoPath = tip.getValue("photo_path");
			Uri uri = Uri.parse(photoPath);
			HttpImageManager.LoadRequest lr = new HttpImageManager.LoadRequest(uri, photo);
			// A returned bitmap is set directly. A null result leaves the photo view unchanged.
			Bitmap bitmapPhoto = mHttpImageManager.loadImage(lr);
			if (bitmapPhoto != null) {
				photo.setImageBitmap(bitmapPhoto);
			}

			// NAME
			name.setText(tip.getValue("title"));

			// Description
			String color = getResources().getString(R.color.bg_app).toUpperCase(
					Locale.US).replace("#FF", "#");
			// As with recipes, the colour string is upper-cased and "#FF" becomes "#". For
			// example, "#ff1a2b3c" gives "#1A2B3C" as the body background.
			String htmlText = tip.getValue("content");

			description.getSettings().setDefaultTextEncodingName("utf-8");
			description.loadData(
					"<body bgcolor=\"" + color + "\">" + htmlText + "</body>",
					"text/html; charset=UTF-8", null);
		} else {
			Log.e("TipFragment", "No tip passed!");
		}

	}
}
