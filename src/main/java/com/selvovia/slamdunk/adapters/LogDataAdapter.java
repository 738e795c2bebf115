/*
 * Supplies a sticky-header list of log entries in the reverse order of the backing list, each row
 * showing day number, weekday and points, each header showing month and year. The header view,
 * header id and row all parse the entry's "logged_on" short date and move it one day forward
 * before use, so the three agree on the day and month an entry falls in. getHeaderId packs year
 * and month into one number shared by every entry of that month. Rows and headers are recycled
 * through holders kept in the views' tags.
 */
package com.selvovia.slamdunk.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvovia.slamdunk.R;
import com.selvovia.ui.views.StickyListHeadersBaseAdapter;
import com.selvovia.util.CommonUtility;
import com.selvovia.util.Model;
import com.selvovia.util.Utilities;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogDataAdapter extends StickyListHeadersBaseAdapter {

	private LayoutInflater inflater;
	private Activity context;
	private List<Model> entries;
		
	public LogDataAdapter(Context mcontext, List<Model> entries) {
		super(mcontext);
		this.context = (Activity)mcontext;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		// Reverses the order: with 5 entries, position 0 reads index 4 and position 4 reads index
		// 0, so the list's last entry shows first.
		return entries.get(getCount() - position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getHeaderView(int position, View convertView) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.list_item_tips_header, null);
            holder.text_header = (TextView) convertView.findViewById(R.id.list_item_tipsheader_textViewMonthYear);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder)convertView.getTag();
        } 
		
		Model entry = (Model)getItem(position);
		String dateString = entry.getValue("logged_on");
		// If parsing fails the raw "logged_on" text stays as the header label, since strDate
		// starts as the unparsed string.
		String strDate = dateString;
		try {
			Date date = Utilities.parseShortDateString(dateString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// The same one-day shift as getHeaderId and getView, so the header names the row's month.
			cal.add(Calendar.DATE, 1);
			strDate = CommonUtility.getDateTime(cal.getTime(), "MMMM yyyy");			
		}   		
		catch(Exception ex) {
			Log.e("TipsDataAdapter", "Error parsing date: ", ex);
		}
		
		holder.text_header.setText(strDate);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		Model entry = (Model)getItem(position);
		String dateString = entry.getValue("logged_on");
		// An entry whose date fails to parse gets id 0, so all such entries share one header.
		long strDate = 0;
		try {
			Date date = Utilities.parseShortDateString(dateString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DATE, 1);
			date = cal.getTime();
			
			// getYear counts from 1900 and getMonth from 0, so a shifted date of 15 March 2014
			// gives 114 * 100 + 2 = 11402; months stay below 100, so each year and month pair gets
			// its own id.
			strDate = date.getYear() * 100 + date.getMonth();
		} 
		catch(ParseException ex) {
			Log.e("TipsDataAdapter", "Error parsing date: ", ex);
		}
		
		return strDate;
	}

	@Override
	protected View getView(int position, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_log, null);
            holder.textViewDayNum = (TextView) convertView.findViewById(R.id.logItemDayNum);
            holder.textViewDayName = (TextView) convertView.findViewById(R.id.logItemDayName);
            holder.textViewScore = (TextView) convertView.findViewById(R.id.logItemScore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        } 
		
		Model entry = (Model)getItem(position);
		String dateString = entry.getValue("logged_on");
		
		String currentDayNumber, currentDayName;
		
		try {
			Date date = Utilities.parseShortDateString(dateString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// A "logged_on" of 31 January shows as 01 FEB, which matches the February header that
			// getHeaderId and getHeaderView give it.
			cal.add(Calendar.DATE, 1);
			date = cal.getTime();
			
			currentDayNumber = CommonUtility.getDateTime(date, "dd");
			// Upper-cased in the default locale, e.g. "MON".
			currentDayName = CommonUtility.getDateTime(date, "EEE").toUpperCase(Locale.getDefault());
			
			holder.textViewDayNum.setText(currentDayNumber);
			holder.textViewDayName.setText(currentDayName);
			
			// Points are compared as text: a literal "null" or "0" shows a grey "None", any other
			// value shows in green with " points" appended. On any exception in this block the
			// three text views keep whatever they held.
			if (entry.getValue("points").equals("null") || entry.getValue("points").equals("0")) {
				holder.textViewScore.setText("None");
				holder.textViewScore.setTextColor(context.getResources().getColor(R.color.Grey_C));			
			} else {				
				holder.textViewScore.setText(entry.getValue("points") + " points");
				holder.textViewScore.setTextColor(context.getResources().getColor(R.color.link_green));
			}
		} 
		catch(Exception ex) {
			Log.e("TipsDataAdapter", "Error parsing date: ", ex);
		}
		
		return convertView;
	}
		
    /**
     * Caches the row's three text views between recycles.
     */
    class ViewHolder {
    	TextView textViewDayNum;
    	TextView textViewDayName;
    	TextView textViewScore;
    }
    
    /**
     * Caches the header's single text view between recycles.
     */
    class HeaderViewHolder {
    	TextView text_header;
    }

}
