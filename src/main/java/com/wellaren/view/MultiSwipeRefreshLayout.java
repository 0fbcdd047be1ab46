package com.wellaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** A SwipeRefreshLayout that asks the visible one of the named children whether it can scroll up. */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
	public int[] swipeableChildren = new int[0];

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeableChildren(int... ids) {
		swipeableChildren = ids;
	}

	@Override
	public boolean canChildScrollUp() {
		for (int id : swipeableChildren) {
			View child = findViewById(id);
			if (child != null && child.getVisibility() == View.VISIBLE)
				return child.canScrollVertically(-1);
		}
		return true;
	}
}
