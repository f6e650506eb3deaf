/*
 * List view that adds load-more paging on top of MyListView's pull-to-refresh. A non-selectable
 * footer shows a progress bar and a text. startLoad is reached by tapping the footer or by the
 * list coming to rest with the last position visible. It calls the OnLoadListener only when more
 * pages exist, no load is running and MyListView is not refreshing. The caller reports results
 * with setResultSize and ends the load with onLoadComplete.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;

/**
 * 下拉刷新 + 滑到底部自动加载更多：第 0 行是刷新头，第 count+1 行是加载更多的脚。
 */
public class AutoListView extends MyListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private View footView;
	private ProgressBar footProgress;
	private TextView footText;
	private OnLoadListener loadListener;
	private boolean loading;
	/** 0：没有更多；1：还有下一页 */
	private int resultSize;

	public AutoListView(Context context) {
		this(context, null);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footView = LayoutInflater.from(context).inflate(R.layout.ui_list_footer, this, false);
		footProgress = (ProgressBar) footView.findViewById(R.id.ui_list_footer_progress);
		footText = (TextView) footView.findViewById(R.id.ui_list_footer_text);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});
		// The third argument false makes the footer non-selectable; taps reach it through its own
		// click listener instead.
		addFooterView(footView, null, false);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		// Adapts the simpler listener to MyListView's refresh callback.
		setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onStartRefreshing() {
				listener.onRefresh();
			}
		});
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public void setResultSize(int size) {
		resultSize = size;
		footProgress.setVisibility(View.GONE);
		// Only 0 shows the no-more text and any other value shows load-more, but startLoad
		// proceeds only when the value is exactly 1.
		footText.setText(size == 0 ? R.string.ui_no_more : R.string.ui_load_more);
	}

	public void onLoadComplete() {
		loading = false;
		// The footer text keeps the loading message until setResultSize sets it again.
		footProgress.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// getCount includes the footer, so this equality means the footer row is in view when
		// scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			startLoad();
		}
	}

	/** 还有下一页且不在刷新、加载中时加载下一页 */
	private void startLoad() {
		if (!loading && resultSize == 1 && loadListener != null && getState() != REFRESHING) {
			// Set before calling the listener, so a scroll stop or footer tap during the load
			// cannot start a second one.
			loading = true;
			footProgress.setVisibility(View.VISIBLE);
			footText.setText(R.string.ui_loading_more);
			loadListener.onLoad();
		}
	}
}
