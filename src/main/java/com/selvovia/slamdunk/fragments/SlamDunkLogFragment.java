/*
 * Lists the user's logged entries under sticky headers and hands a tapped entry to the host
 * activity through EntryClicked, which onAttach requires. refreshLogs must follow onCreateView,
 * since it looks up the list view in the inflated layout. It shows only the entries
 * getDataBeforeNow returns for "logged_on", and the two log lines give the counts before and after
 * that filter.
 */
package com.selvovia.slamdunk.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.adapters.LogDataAdapter;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.ui.views.StickyListHeadersListView;
import com.selvovia.util.Model;

import java.util.List;

public class SlamDunkLogFragment extends SherlockFragment {

	private View view;
	private EntryClicked entryClick; 
	private List<Model> entries;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_log, container, false);
		return view;
	}
	
	public void refreshLogs() {
		Log.e("slamdunkLogFragment", "# entries: " + SlamDunkApp.getData("entry", true).models.size());
		entries = SlamDunkApp.getDataBeforeNow("entry", true, "logged_on").models;
		Log.e("slamdunkLogFragment", "# entries shown: " + entries.size());
		
	 	StickyListHeadersListView logs = (StickyListHeadersListView) view.findViewById(R.id.log_listViewLogList);	
	 	// A new adapter is attached on each refresh, replacing the previous list contents.
	 	logs.setAdapter(new LogDataAdapter(getActivity(), entries));
		logs.setOnItemClickListener(new OnEntryClickListener());
  }
	
	/**
	 * Drops a trailing ".0" for whole numbers: 3.0 gives "3", while 2.5 stays "2.5".
	 */
	public String cutDecimal(double f) {
		if(f == (int) f) {
			return "" + (int) f;			
		} else {
			return "" + f;
		}
	}
		
	/**
	 * Text that is not numeric makes Double.parseDouble throw NumberFormatException.
	 */
	public double getEntryValue(Model entry, String key) {
		return Double.parseDouble(entry.getValue(key));
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
		try {
			// Fails at attach time with a message naming the required interface.
			entryClick = (EntryClicked) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement slamdunkLogFragment.EntryClicked");
		}		
	}
	public interface EntryClicked {
		public void entryClick(Model entry);
	}
	
	public class OnEntryClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The item is a Model because the adapter is built on the entries list.
			Model entry = (Model) adapterView.getItemAtPosition(position);
			entryClick.entryClick(entry);
		}
  }
}
