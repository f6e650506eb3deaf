/*
 * Shows a pull-to-refresh header above the rows by driving the header's top padding from touch
 * moves. onTouchEvent starts a pull only while the first visible position is 0. It turns the drag
 * distance into header padding and a state, and on release either starts a refresh or collapses
 * the header. changeState is the one place that sets the tip text, the progress bar and the fixed
 * padding of the REFRESHING and DONE states.
 */
package com.lanrilix.android.businessexpert.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;

/**
 * 下拉刷新列表：第 0 行是刷新头，数据行的位置比适配器下标大 1。
 * 调用方若另设 OnScrollListener，需在 onScroll 中调用 setFirstItemIndex。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {
	public static final int RELEASE_TO_REFRESH = 0;
	public static final int PULL_TO_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int DONE = 3;
	/** 下拉距离与头部露出距离之比 */
	private static final int RATIO = 3;

	public interface OnRefreshListener {
		void onStartRefreshing();
	}

	private View headView;
	private ProgressBar progressBar;
	private TextView tipView;
	private TextView timeView;
	private int headHeight;
	/**
	 * Kept up to date from onScroll; 0 means the header row is the first visible position, the
	 * only case in which a pull may start.
	 */
	private int firstItemIndex;
	private int state = DONE;
	/**
	 * True from the point a pull starts until the finger lifts or the gesture is cancelled; startY
	 * holds the y of that point.
	 */
	private boolean recording;
	private int startY;
	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.ui_list_header, this, false);
		progressBar = (ProgressBar) headView.findViewById(R.id.ui_list_header_progress);
		tipView = (TextView) headView.findViewById(R.id.ui_list_header_tip);
		timeView = (TextView) headView.findViewById(R.id.ui_list_header_time);
		// Measured with UNSPECIFIED specs before any layout so that headHeight is known here; a
		// top padding of minus that height pushes the header fully out of view.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setFirstItemIndex(int index) {
		firstItemIndex = index;
	}

	public int getState() {
		return state;
	}

	/** 代码触发刷新：显示刷新头并通知监听者 */
	public void onRefresh() {
		changeState(REFRESHING);
		if (refreshListener != null) {
			refreshListener.onStartRefreshing();
		}
	}

	public void onRefreshComplete() {
		// The time is formatted with the fixed yyyy-MM-dd HH:mm pattern into the ui_last_update
		// string before the header is hidden again.
		timeView.setText(getContext().getString(R.string.ui_last_update,
				new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date())));
		changeState(DONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pulls are ignored while refreshing until onRefreshComplete returns the state to DONE,
		// and always when no listener is set.
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0) {
					recording = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A move can also start recording, for when the list reaches the top in the middle
				// of a gesture.
				if (!recording && firstItemIndex == 0) {
					recording = true;
					startY = y;
				}
				if (recording) {
					// Example with headHeight 60: a 90 px pull gives 30, padding -30 and
					// PULL_TO_REFRESH; a 300 px pull gives 100, padding 40 and RELEASE_TO_REFRESH.
					int pulled = (y - startY) / RATIO;
					if (pulled > 0) {
						// Keeps the header row at the top while its padding grows.
						setSelection(0);
						headView.setPadding(0, pulled - headHeight, 0, 0);
						changeState(pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					} else if (state != DONE) {
						// Dragging back to or above the start point hides the header again.
						changeState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				if (state == RELEASE_TO_REFRESH) {
					// onRefresh shows the header at full height and calls the listener.
					onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					changeState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void changeState(int newState) {
		// Repeated moves in the same state return here, so the views are not reset on every event.
		if (state == newState) {
			return;
		}
		state = newState;
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipView.setText(R.string.ui_release_to_refresh);
			break;
		case PULL_TO_REFRESH:
			tipView.setText(R.string.ui_pull_to_refresh);
			progressBar.setVisibility(View.GONE);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipView.setText(R.string.ui_refreshing);
			break;
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipView.setText(R.string.ui_pull_to_refresh);
			break;
		}
	}
}
