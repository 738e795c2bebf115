/*
 * Shows tip models in a list with sticky month headers, newest first. The constructor loads the
 * tips once through HESApp.getDataBeforeNow on the "date" column, and getItem reverses positions
 * so the last stored tip comes first. getHeaderView and getHeaderId each parse the tip's "date"
 * value. The first builds a month-and-year label, and the second builds a yyyyMM number, so rows
 * in the same month carry equal header ids. Rows and headers both reuse view holders stored in the
 * view tag.
 */
package com.selvovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvovia.android_hes_library.R;
import com.selvovia.application.HESApp;
import com.selvovia.ui.views.StickyListHeadersBaseAdapter;
import com.selvovia.ui.views.httpImage.HttpImageManager;
import com.selvovia.util.CommonUtility;
import com.selvovia.util.Model;
import com.selvovia.util.ModelStore;
import com.selvovia.util.Utilities;

import java.text.ParseException;
import java.util.Date;

public class TipsDataAdapter extends StickyListHeadersBaseAdapter {
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Loaded once in the constructor; it is not reloaded afterwards.
	 */
	private ModelStore tips;
	private HttpImageManager mHttpImageManager; 

	class HeaderViewHolder {  
        TextView text_header;  
	}
	
	class ViewHolder {
		ImageView imgPhoto;
		TextView textViewTitle;
		TextView textViewContent;
	}
    
	public TipsDataAdapter(Context mcontext) {
		super(mcontext);

		// The cast requires an Activity, whose getApplication supplies the image manager below.
		context = (Activity) mcontext;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loads user-dependent tips via loadWithTime, passing "date" as the time column.
		tips = HESApp.getDataBeforeNow("tip", true, "date");
		// Assumes the running Application is a HESApp subclass; otherwise the cast throws
		// ClassCastException.
		mHttpImageManager = ((HESApp)context.getApplication()).getHttpImageManager();     
	}

	@Override
	public int getCount() {
		return tips != null ? tips.size() : 0;
	}

	/**
	 * Maps positions back to front: with 10 tips, position 0 reads model 9 and position 9 reads
	 * model 0.
	 */
	@Override
	public Object getItem(int position) {
		// newest tips first
		return tips.getModel((getCount() - position - 1));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getHeaderView(int position, View convertView) {
		HeaderViewHolder holder;  
		
		// Same holder pattern as the rows, using the header layout and its single month TextView.
		if (convertView == null) {  
            holder = new HeaderViewHolder();    
            convertView = inflater.inflate(R.layout.list_item_tips_header, null);  
            
            holder.text_header = (TextView) convertView.findViewById(R.id.list_item_tipsheader_textViewMonthYear);  
        
            convertView.setTag(holder);          
        } else {  
            holder = (HeaderViewHolder) convertView.getTag();  
        } 

        Model tip = (Model) getItem(position);
        String dateStr = tip.getValue("date");
        String resultDateStr = "";
        
        // Any parse or format failure, not just ParseException, falls back to showing the raw date
        // string.
        try {
        	Date date = Utilities.parseShortDateString(dateStr);
        	// Formats as the full month name followed by the four-digit year.
        	resultDateStr = CommonUtility.getDateTime(date, "MMMM yyyy");
        } catch (Exception e) {
        	Log.e("TipsDataAdapter","Error parsing date: ",e);
        	resultDateStr = dateStr;
        }
        
		holder.text_header.setText(resultDateStr);
		
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		Model tip = (Model) getItem(position);
        String dateStr = tip.getValue("date");
        long intDate = 0;
        
        try {
        	Date date = Utilities.parseShortDateString(dateStr);
        	String headerDateStr = CommonUtility.getDateTime(date, "yyyyMM");
        	intDate = Long.parseLong(headerDateStr);
        	Log.e("TipsDataAdapter","Tip date:"+dateStr);
        	Log.e("TipsDataAdapter","Tip header id:"+intDate);
        } catch (ParseException e) {
        	Log.e("TipsDataAdapter","Error parsing date: ",e);
        	intDate = 0;
        }
        
        return intDate;
	}    
	
	@Override
	protected View getView(int position, View convertView) {
		ViewHolder holder;  
		
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.list_item_tips, null);  
            
            holder = new ViewHolder();  
            holder.imgPhoto = (ImageView)convertView.findViewById(R.id.list_item_produce_thumbnail);  
            holder.textViewTitle = (TextView)convertView.findViewById(R.id.list_item_tips_textViewTitle);
            holder.textViewContent = (TextView)convertView.findViewById(R.id.list_item_tips_textViewContent);
            
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        }  
        
        Model tip = (Model) getItem(position);
	    // Same loading as the recipe rows, but the URL comes from "photo_path".
	    Bitmap bm = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(Uri.parse(tip.getValue("photo_path")), holder.imgPhoto, 2, R.drawable.recipe_blank_holder));
	    if (bm != null) {
	    	holder.imgPhoto.setImageBitmap(bm);
	    }       
	    holder.textViewTitle.setText(tip.getValue("title"));
	    holder.textViewContent.setText(tip.getValue("summary"));
        
		return convertView;
	}


}
