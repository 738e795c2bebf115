/*
 * Shows the tips in a list with sticky headers and reports a tapped tip to the host activity,
 * which must implement OnTipClickListener. onCreateView only finds the list. Nothing is shown
 * until refreshTips builds a TipsDataAdapter from the activity and installs it with the click
 * listener.
 */
package com.selvovia.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvovia.adapter.TipsDataAdapter;
import com.selvovia.android_hes_library.R;
import com.selvovia.ui.views.StickyListHeadersListView;
import com.selvovia.util.Model;

public class TipsFragment extends SherlockFragment {
	protected View view;
	protected StickyListHeadersListView tipsList;
	protected OnTipClickListener tipClick;
	protected TipsDataAdapter tipsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tips, container, false);
		tipsList = (StickyListHeadersListView) view
				.findViewById(R.id.tips_listViewTipsList);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			tipClick = (OnTipClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement TipsFragment.OnTipClickListener");
		}
	}

	/**
	 * Needs onCreateView to have run, since it uses tipsList. When the fragment is not attached to
	 * an activity, it logs and leaves the list as it was.
	 */
	public void refreshTips() {
		Activity activity = getActivity();
		if (activity != null) {
			// A new adapter is built on every call, and the field is replaced so clicks read from
			// the current one.
			tipsAdapter = new TipsDataAdapter(activity);
			tipsList.setAdapter(tipsAdapter);
			tipsList.setOnItemClickListener(new OnTipsClickListener());
		} else {
			Log.e("TipsFragment", "No context found!");
		}
	}

	protected class OnTipsClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// The tapped position is resolved through the current tipsAdapter and passed to the
			// host activity.
			Model selectedTip = (Model) tipsAdapter.getItem(position);
			tipClick.tipClicked(selectedTip);
		}

	}

	public interface OnTipClickListener {
		void tipClicked(Model tip);
	}
}
