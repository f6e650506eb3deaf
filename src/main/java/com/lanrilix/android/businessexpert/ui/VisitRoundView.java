/*
 * Draws a square progress dial: a light double ring, a blue arc sweeping clockwise from the top in
 * proportion to progress over maxProgress, and centered text. With show_data on it shows a label,
 * the whole-number progress and a total line; otherwise it shows a waiting message. setProgress
 * animates progress upward on a background thread, and each step calls postInvalidate so onDraw
 * runs on the UI thread with the new value. setMaxProgress should be called before progress is
 * animated, since the arc's sweep divides by it.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanrilix.android.businessexpert.R;

/**
 * 自定义圆形进度条
 */
public class VisitRoundView extends View {

	private Paint paint;
	private RectF oval;
	/**
	 * Current animated value, written by the background thread in setProgressNotInUiThread and
	 * read by onDraw.
	 */
	private float progress = 0;
	private int maxProgress;
	private Context mContext;

	/**
	 * Base width that the ring insets and the blue arc's stroke width are computed from.
	 */
	private int progressStrokeWidth = 18;
	private boolean show_data = false;

	public VisitRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		oval = new RectF();
		paint = new Paint();
		mContext = context;
	}

	public VisitRoundView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		oval = new RectF();
		paint = new Paint();
		mContext = context;
	}

	public VisitRoundView(Context context) {

		super(context);
		oval = new RectF();
		paint = new Paint();
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		// Uses the smaller side so the circles stay round in a non-square view.
		if (width != height) {

			width = height = Math.min(width, height);
		}
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(255, 238, 238, 238));
		int cenPointX = width / 2;

		canvas.drawColor(Color.TRANSPARENT);

		paint.setStyle(Paint.Style.STROKE);
		// Outer grey ring: with stroke 18 the inset is 18/2-6 = 3, so it spans 3 to width-3 with a
		// 6-pixel stroke.
		oval.left = (progressStrokeWidth / 2-6);
		oval.top = (progressStrokeWidth / 2-6);
		oval.right = (width - progressStrokeWidth / 2 +6);
		oval.bottom = (height - progressStrokeWidth / 2+6);
		paint.setStrokeWidth(6);

		canvas.drawArc(oval, 0 - 90, 360, false, paint);


		// Inner grey ring, inset 9+14 = 23 on every side, reusing the 6-pixel grey paint.
		oval.left = (progressStrokeWidth / 2+14);
		oval.top = (progressStrokeWidth / 2+14);
		oval.right = (width - progressStrokeWidth / 2-14);
		oval.bottom = (height - progressStrokeWidth / 2-14);

		canvas.drawArc(oval, 0 - 90, 360, false, paint);


		paint.setColor(Color.argb(255, 78, 178, 223));
		// Blue arc inset 12 on every side, with stroke 16, so it lies between the two grey rings.
		oval.left = (progressStrokeWidth / 2 +3);
		oval.top = (progressStrokeWidth / 2+3);
		oval.right = (width - progressStrokeWidth / 2 -3);
		oval.bottom = (height - progressStrokeWidth / 2 -3);
		paint.setStrokeWidth(progressStrokeWidth-2);

		// Sweep starts at -90 degrees (top); for example progress 30 with maxProgress 120 sweeps
		// 360*0.25 = 90 degrees.
		canvas.drawArc(oval, 0 - 90, 360 * (progress / maxProgress), false, paint);


		paint.setStrokeWidth(1);

		String text = (int) progress + "";
		// textWidth is measured at a quarter of the height and later used to center and offset the
		// number and waiting text.
		int textHeight = height / 4;
		paint.setTextSize(textHeight);
		int textWidth = (int) paint.measureText(text, 0, text.length());
		paint.setStyle(Paint.Style.FILL);
		if (show_data) {
			paint.setTextSize(25);
			paint.setColor(Color.argb(255, 67, 67, 67));
			canvas.drawText(mContext.getString(R.string.baif), cenPointX - paint.measureText(mContext.getString(R.string.baif), 0, mContext.getString(R.string.baif).length()) / 2 , height/3,paint);
			paint.setTextSize(50);
			// The number turns a translucent red only when progress exactly reaches maxProgress.
			if (progress==maxProgress) {
				paint.setColor(Color.argb(220, 240, 128, 128));
			}else {
				paint.setColor(Color.argb(255, 67, 67, 67));
			}
			canvas.drawText(text, cenPointX - textWidth / 2, height / 2+20, paint);

			paint.setTextSize(25);
			paint.setColor(Color.argb(255, 67, 67, 67));
			String textString=mContext.getString(R.string.zongshu)+" "+maxProgress;
			canvas.drawText(textString, cenPointX - paint.measureText(textString, 0, textString.length()) / 2 , height/2+60,paint);
		} else {

			paint.setTextSize(30);
			paint.setColor(Color.argb(255, 67, 67, 67));
			// Placed left of center by twice the number's measured width.
			canvas.drawText(mContext.getString(R.string.waiting), cenPointX - textWidth*2, height / 2 + 20, paint);
		}
	}


	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * Triggers a redraw right away, so the text mode switches without waiting for new progress.
	 */
	public void isShowData(boolean show) {
		show_data = show;
		invalidate(); //重绘视图
	}

	/**
	 * Animates the progress from 0 up to the given value on a background thread.
	 *
	 * @param progress1 target progress
	 */
	public void setProgress(final int progress1) {

		// Counts from 0 to progress1 inclusive, sleeping 20 ms before each step; a target of 50
		// takes 51 steps, about one second, and an interrupt ends the count early.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					for (int i = 0; i <= progress1; i++) {
						Thread.sleep(20);
						setProgressNotInUiThread(i);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * not in UI Thread
	 *
	 * @param progress current progress
	 */
	private void setProgressNotInUiThread(float progress) {

		// postInvalidate is used because this runs off the UI thread, where invalidate cannot be
		// called.
		this.progress = progress;

		//不在主线程，使用postInvalidate()
		postInvalidate();
	}
}
