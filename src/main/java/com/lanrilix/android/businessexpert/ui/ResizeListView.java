/*
 * Lets one listener react whenever the list's size changes.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 尺寸变化（如弹出软键盘）时通知监听者的列表，聊天界面据此滚动到最后一条。
 */
public class ResizeListView extends ListView {

	public interface OnSizeChangedListener {
		void onSizeChanged();
	}

	private OnSizeChangedListener listener;

	public ResizeListView(Context context) {
		super(context);
	}

	public ResizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The listener runs after ListView's own handling and receives no sizes; it also fires on
		// the first layout, when the old size is zero.
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onSizeChanged();
		}
	}
}
