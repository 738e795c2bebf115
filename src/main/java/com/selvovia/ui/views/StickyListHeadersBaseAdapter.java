package com.selvovia.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Adapter whose rows carry their section's header above them when they are the first row of a
 * section, so list positions stay one to one with the items. Subclasses give the header and row
 * views through getHeaderView, getHeaderId and getView(int, View).
 */
public abstract class StickyListHeadersBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private final Context context;
	private Drawable divider;
	private int dividerHeight;

	public StickyListHeadersBaseAdapter(Context context) {
		this.context = context;
	}

	/** Returns the row view for the item at position, reusing convertView when it is given **/
	protected abstract View getView(int position, View convertView);

	@Override
	public void setDividerHeight(int height) {
		setDivider(divider, height);
	}

	@Override
	public void setDivider(Drawable drawable) {
		setDivider(drawable, drawable == null ? 0 : drawable.getIntrinsicHeight());
	}

	@Override
	public void setDivider(Drawable drawable, int height) {
		divider = drawable;
		dividerHeight = height;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row = convertView instanceof Row ? (Row) convertView : new Row(context);
		row.removeAllViews();

		// A section starts where the header id differs from the row before.
		boolean firstOfSection = position == 0 || getHeaderId(position) != getHeaderId(position - 1);
		if (firstOfSection) {
			row.header = getHeaderView(position, row.header);
			row.addView(row.header);
		} else if (divider != null && dividerHeight > 0) {
			ImageView line = new ImageView(context);
			line.setImageDrawable(divider);
			line.setScaleType(ImageView.ScaleType.FIT_XY);
			row.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));
		}
		row.item = getView(position, row.item);
		row.addView(row.item);
		return row;
	}

	/** One list row: the section header (when shown) or a divider, then the item **/
	private static class Row extends LinearLayout {
		View header;
		View item;

		Row(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}
}
