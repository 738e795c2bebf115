package com.selvovia.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section at the top in view while the list scrolls. Its
 * own divider is handed to a StickyListHeadersAdapter, which draws it between rows.
 */
public class StickyListHeadersListView extends ListView {

	private Drawable divider;
	private int dividerHeight;
	private android.view.View stickyHeader;

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		divider = getDivider();
		dividerHeight = getDividerHeight();
		setDivider(null);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof StickyListHeadersAdapter) {
			((StickyListHeadersAdapter) adapter).setDivider(divider, dividerHeight);
		}
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		int first = getFirstVisiblePosition();
		if (!(adapter instanceof StickyListHeadersAdapter) || getChildCount() == 0 || first >= adapter.getCount()) {
			return;
		}
		// The first visible row's section header is drawn over the top of the list.
		stickyHeader = ((StickyListHeadersAdapter) adapter).getHeaderView(first, stickyHeader);
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		stickyHeader.layout(0, 0, getWidth(), stickyHeader.getMeasuredHeight());
		stickyHeader.draw(canvas);
	}
}
