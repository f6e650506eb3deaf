/*
 * Slides the second child over the first with translationX, clamping the offset between 0 and
 * range(). Horizontal drags are intercepted, followed through moveTo, and snapped open or closed
 * on release. setOpened reports only real state changes to the DragListener, while moveTo reports
 * every offset as a fraction. onLayout reapplies the offset for the current state, because range()
 * depends on the width.
 */
package com.lanrilix.android.businessexpert.ui.reside;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑抽屉：第 0 个子 View 为菜单，第 1 个为主界面。
 * 从左边缘向右拖动主界面打开菜单；打开后向左拖动或点击主界面关闭。
 */
public class DragLayout extends FrameLayout {

	public interface DragListener {
		void onOpen();

		void onDrag(float percent);

		void onClose();
	}

	private DragListener dragListener;
	private final int touchSlop;
	private boolean opened;
	private boolean dragging;
	/**
	 * Recorded at ACTION_DOWN; a drag moves the main view to startOffset plus the x distance from
	 * downX.
	 */
	private float downX, downY, startOffset;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	private View mainView() {
		return getChildAt(1);
	}

	/** 主界面最多右移的距离 */
	private int range() {
		// For a layout 1080 px wide this is 648.
		return (int) (getWidth() * 0.6f);
	}

	public void open() {
		moveTo(range());
		setOpened(true);
	}

	public void close() {
		moveTo(0);
		setOpened(false);
	}

	private void setOpened(boolean open) {
		if (opened == open) {
			return;
		}
		opened = open;
		if (dragListener != null) {
			if (open) {
				dragListener.onOpen();
			} else {
				dragListener.onClose();
			}
		}
	}

	private void moveTo(float offset) {
		// Clamped first, so a drag past either end stops there.
		offset = Math.max(0, Math.min(range(), offset));
		mainView().setTranslationX(offset);
		getChildAt(0).setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		// The range() check keeps a zero-width layout from dividing by zero; with range 648, an
		// offset of 324 reports 0.5.
		if (dragListener != null && range() > 0) {
			dragListener.onDrag(offset / range());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getChildCount() > 1) {
			mainView().setTranslationX(opened ? range() : 0);
			getChildAt(0).setVisibility(opened ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startOffset = mainView().getTranslationX();
			// downX >= startOffset compares the touch with the main view's shifted left edge, so
			// touches on the visible menu part still reach the menu.
			dragging = false;
			// 打开状态下点在主界面上：交给 onTouchEvent 处理关闭
			return opened && downX >= startOffset;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// A move is claimed only past touchSlop and when more horizontal than vertical:
			// leftward when open, or rightward when closed and started in the left quarter, such
			// as x below 270 on a 1080 px width.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
					&& (opened ? dx < 0 : dx > 0 && downX < getWidth() / 4f)) {
				dragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true keeps the rest of the gesture coming here; when the layout is closed
			// and not dragging, the DOWN is declined.
			return opened || dragging;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				moveTo(startOffset + dx);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// A release past half the range snaps open, otherwise closed: with range 648, 400
				// opens and 300 closes. A tap on an open layout also closes it.
				if (mainView().getTranslationX() > range() / 2f) {
					open();
				} else {
					close();
				}
			} else if (opened) {
				close();
			}
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
