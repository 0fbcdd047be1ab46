package com.wellaren.view;

import android.view.View;

/** The main screen's tab row, which the lists hide while scrolling up. */
public class NavigationBar {
	public View view;

	public void hide() {
		if (view != null)
			view.setVisibility(View.GONE);
	}

	public void show() {
		if (view != null)
			view.setVisibility(View.VISIBLE);
	}
}
