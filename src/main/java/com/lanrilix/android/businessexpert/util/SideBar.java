/*
 * Draws a fixed column of 28 index symbols and maps the touch height to one of them. While a
 * finger is down, it shows that symbol in a popup centred over the anchor and scrolls the attached
 * list to the adapter's position for it. setListView and setTextView must be called first for
 * either effect; without them, touches are still consumed.
 */
package com.lanrilix.android.businessexpert.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 列表右侧的字母索引条：按下某个字母时，列表跳到适配器（SectionIndexer）给出的位置，
 * 并在屏幕中间提示该字母。'!' 表示回到顶部。
 */
public class SideBar extends View {

	/**
	 * Index i covers the band from i/28 to (i+1)/28 of the view height, and the character itself
	 * is used as the section number.
	 */
	private static final char[] LETTERS = "!ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

	private ListView listView;
	private View anchor;
	private TextView hint;
	private PopupWindow popup;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/** anchor：提示框所依附的视图 */
	public void setTextView(View anchor, LayoutInflater inflater) {
		this.anchor = anchor;
		// The hint view is built in code; the inflater only supplies its context.
		hint = new TextView(inflater.getContext());
		hint.setTextSize(36);
		hint.setTextColor(Color.WHITE);
		hint.setBackgroundColor(0x99000000);
		hint.setGravity(Gravity.CENTER);
		// The popup is a square 80 dp on each side, converted to pixels with the screen density.
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		popup = new PopupWindow(hint, size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each symbol gets an equal slice of the height.
		float cell = getHeight() / (float) LETTERS.length;
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text size is 80% of the smaller of cell height and view width, so a narrow bar still
		// fits its letters.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits 80% of the way down the cell: with a 20 px cell, the third symbol
			// is drawn at y = 60 - 4 = 56.
			canvas.drawText(label(LETTERS[i]), getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	private static String label(char c) {
		return c == '!' ? "↑" : String.valueOf(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Release or cancel only hides the hint; the list keeps its last position.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			return true;
		}
		// A touch at half the height gives 0.5 * 28 = 14, which is 'N'.
		int idx = (int) (event.getY() / getHeight() * LETTERS.length);
		// Clamped because a drag can move above or below the view, which would give a negative or
		// too-large index.
		idx = Math.max(0, Math.min(LETTERS.length - 1, idx));
		char c = LETTERS[idx];
		// A null window token means the anchor is not attached to a window, and showing a popup on
		// it would throw.
		if (popup != null && anchor != null && anchor.getWindowToken() != null) {
			hint.setText(label(c));
			if (!popup.isShowing()) {
				popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
			}
		}
		if (listView != null) {
			ListAdapter adapter = listView.getAdapter();
			// Header or footer views wrap the adapter, so the real SectionIndexer is unwrapped
			// first.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter instanceof SectionIndexer) {
				try {
					// The char widens to its character code, so the adapter must number its
					// sections by character code.
					int pos = ((SectionIndexer) adapter).getPositionForSection(c);
					// -1 means the section does not exist, and the list stays where it is.
					if (pos != -1) {
						listView.setSelection(pos);
					}
				} catch (RuntimeException e) {
					// 某行首字母为空时适配器会抛出异常，忽略这次跳转
				}
			}
		}
		// Returning true for every action keeps the MOVE events of the gesture coming to this
		// view.
		return true;
	}
}
