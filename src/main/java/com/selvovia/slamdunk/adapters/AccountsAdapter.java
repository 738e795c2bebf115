/*
 * Feeds a list widget one row per account Model, showing photo, full name, email and a tinted tick
 * mark on the row whose "id" matches that of HESApp.user. Each row is inflated once and then
 * recycled through a ViewHolder stored in the view's tag, so later getView calls only rebind
 * values. Photos come from the app-wide HttpImageManager, which gets the target ImageView and a
 * placeholder drawable with each request.
 */
package com.selvovia.slamdunk.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvovia.application.HESApp;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.application.SlamDunkApp;
import com.selvovia.ui.views.httpImage.HttpImageManager;
import com.selvovia.util.Model;

import java.util.List;

public class AccountsAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Activity context;
	private HttpImageManager mHttpImageManager;
	private List<Model> users;
	
	/**
	 * The context is cast to Activity, so any other kind of Context throws ClassCastException
	 * here.
	 */
	public AccountsAdapter(Context mcontext, List<Model> mUsers) {
		this.context = (Activity)mcontext;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.users = mUsers;
		mHttpImageManager = SlamDunkApp.instance().getHttpImageManager();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing; getItem and getView index users
		// directly and depend on being asked only for positions below this count.
		return (users != null && users.size() > 0) ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.list_item_account, null);
        	holder = new ViewHolder();
            holder.Photo = (ImageView) convertView.findViewById(R.id.list_item_account_imageViewPhoto);
            holder.Name = (TextView) convertView.findViewById(R.id.list_item_account_textViewFullName);
            holder.Email = (TextView) convertView.findViewById(R.id.list_item_account_textViewEmail);
            holder.Ticker = (ImageView) convertView.findViewById(R.id.list_item_account_imageViewTicker);
            // The tint is the same for every row, so it is set once at inflation and recycled
            // views keep it.
            holder.Ticker.setColorFilter(this.context.getResources().getColor(R.color.default_link));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }   
        
        // Rows without a photo path show the blank holder, not the image a recycled view held.
        if (users.get(position).getValue("photo_path") != null) {
			// A bitmap returned at once is set here; a null return leaves the ImageView to the
			// request handed to the manager.
			Bitmap bitmap = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(Uri.parse(users.get(position).getValue("photo_path")), holder.Photo, 1, R.drawable.recipe_blank_holder));
			if (bitmap != null){
				holder.Photo.setImageBitmap(bitmap);
			}
        } else {
        	holder.Photo.setImageResource(R.drawable.recipe_blank_holder);
        }
		// A missing part is joined as the text "null", so a first name "Ann" with no last name
		// shows "Ann null".
		String name = users.get(position).getValue("first_name") + " " + users.get(position).getValue("last_name");
		holder.Name.setText(name);
        holder.Email.setText(users.get(position).getValue("email"));     
        
        String accountUserId = users.get(position).getValue("id");
        String currentUserId = HESApp.user.getValue("id");
        // The account id must not be null or equals throws; visibility is set in both branches so
        // a recycled row never keeps another account's tick.
        if (accountUserId.equals(currentUserId)) {
        	holder.Ticker.setVisibility(View.VISIBLE);        	
        } else {
        	holder.Ticker.setVisibility(View.GONE);
        }
        
        return convertView;
	}
	
    /**
     * Holds the four child views found at inflation so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView Photo;
        TextView Name;
        TextView Email;
        ImageView Ticker;
    }
}
