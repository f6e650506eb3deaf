/*
 * Callback interface whose single method fills the given SwipeMenu.
 */
package com.lanrilix.android.businessexpert.ui.widget;

public interface SwipeMenuCreator {
	public void create(SwipeMenu menu);
}
