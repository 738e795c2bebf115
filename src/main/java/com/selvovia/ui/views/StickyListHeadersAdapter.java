package com.selvovia.ui.views;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Adapter interface for lists with sticky section headers.
 */
public interface StickyListHeadersAdapter {

	/**
	 * Set the divider height
	 *
	 * @param height
	 *            in pixels
	 */
	void setDividerHeight(int height);
	/**
	 * Set the divider drawable
	 *
	 * @param drawable
	 *            the divider drawable
	 */
	void setDivider(Drawable drawable);
	/**
	 * Set the divider drawable
	 *
	 * @param drawable
	 *            the divider drawable
	 * @param height
	 *            of the drawable in pixels
	 */
	void setDivider(Drawable drawable, int height);

	/**
	 * Get a View that displays the header data at the specified position in the
	 * current data set.
	 *
	 * @param position
	 *            The position of the header within the adapter's data set of
	 *            the item whose row id we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @return A View corresponding to the header at the specified position.
	 */
	View getHeaderView(int position, View convertView);

	/**
	 * Returns an id of the section (group) that the position is contained in.
	 * The same id must be returned for all items in a section.
	 *
	 * @param position
	 *            The position of the item within the adapter's data set whose row {@code headerId} we want.
	 * @return the {@code headerId} of the section the item in the specified position is contained in.
	 */
	long getHeaderId(int position);

}
