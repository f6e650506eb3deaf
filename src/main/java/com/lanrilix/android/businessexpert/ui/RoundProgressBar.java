/*
 * Custom view that draws a circular progress ring with a percentage in its center and an optional
 * caption above it. onDraw takes the smaller of width and height as the ring size, draws a faint
 * full circle, then an arc from the top covering progress/maxProgress of a turn, then the text.
 * The setters for progress, colors, stroke width, text size and caption store the value and
 * request a redraw; setMaxProgress does not request one. setProgressNotInUiThread redraws through
 * postInvalidate so it can be called from a non-UI thread.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanrilix.android.businessexpert.util.Util;

public class RoundProgressBar extends View {
	private int maxProgress = 100;
	private float progress = 30;
	private int progressStrokeWidth = 4;  
	private int R = 78;      			// 环的颜色
	private int G = 178;
	private int B = 223;
	private int TR = 78;     			// 文字颜色
	private int TG = 178;
	private int TB = 223;
	private Paint paint;
	private RectF oval;
	private float textSize = 23;  // 设置文字大小
	/**
	 * Divisor applied to the measured percentage width when placing the text; 2 centers it.
	 */
	private int textPersition = 2;
	private String textString = null;

	/**
	 * 0 is mapped to 2; any other value is used as given, e.g. 4 starts the text at width/2 -
	 * textWidth/4, to the right of center.
	 */
	public void setRoundText(String text, int persition) {
		textString = text;
		textPersition = (persition == 0 ? 2 : persition);
		invalidate();
	}

	public RoundProgressBar(Context context) {
		super(context);
		oval = new RectF();
		paint = new Paint();
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		oval = new RectF();
		paint = new Paint();
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		oval = new RectF();
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		// The ring is anchored at the top-left: for 200x120 both sides become 120, so the circle
		// sits at the left edge.
		if (width != height) {
			int min = Math.min(width, height);
			width = min;
			height = min;
		}
		paint.setAntiAlias(true); // 设置画笔为抗锯齿
		paint.setColor(0x12000000); // 设置画笔颜色
		canvas.drawColor(Color.TRANSPARENT); // 透明背景
		paint.setStrokeWidth(progressStrokeWidth); // 线宽
		paint.setStyle(Paint.Style.STROKE);
		// Insetting by half the stroke keeps the stroke inside the view; stroke 4 and width 120
		// give an oval from 2 to 118, and the integer division turns stroke 5 into an inset of 2.
		oval.left = progressStrokeWidth / 2; // 左上角x
		oval.top = progressStrokeWidth / 2; // 左上角y
		oval.right = width - progressStrokeWidth / 2; // 右下角x
		oval.bottom = height - progressStrokeWidth / 2; // 右下角y
		// -90 degrees is twelve o'clock, where both arcs start.
		canvas.drawArc(oval, -90, 360, false, paint); // 绘制进度条背景圆圈
		paint.setColor(Color.rgb(R, G, B));
		// Sweep is 360 * progress / maxProgress, so 30 of 100 gives 108 degrees.
		canvas.drawArc(oval, -90, 360 * (progress / maxProgress), false, paint); // 绘制进度圆弧

		paint.setStrokeWidth(1); // 设置空心边框宽度
		paint.setColor(Color.rgb(TR, TG, TB)); // 设置百分比颜色
		String text = Util.getStringFromBigNumber(progress)+ "%";
		// height/4 sets the size used to measure the text and its vertical offset, while the text
		// is drawn at textSize; for a height of 120 the text is measured at 30 and drawn at 23.
		int textHeight = height / 4;
		paint.setTextSize(textHeight);// 设置百分比大小
		int textWidth = (int) paint.measureText(text, 0, text.length());
		paint.setStyle(Paint.Style.FILL); // 画笔设置为填充
		paint.setTextSize(textSize);
		canvas.drawText(text, width / 2 - textWidth / textPersition, height / 2+ textHeight / 2, paint); // 绘制百分比
		// 绘制文字
		if (!TextUtils.isEmpty(textString)) {
			// The caption is 12 smaller than textSize, e.g. 23 becomes 11. It is centered
			// horizontally with its baseline half of textHeight above the middle.
			paint.setTextSize(textSize - 12);
			int textWidth1 = (int) paint.measureText(textString, 0, textString.length());
			canvas.drawText(textString, width / 2 - textWidth1 / 2, height / 2 - textHeight / 2, paint);
		}
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int max) {
		// Non-positive values fall back to 100, so onDraw always divides by a positive number.
		if (max <= 0) {
			maxProgress = 100;
		} else {
			maxProgress = max;
		}
	}

	public void setProgress(double p) {
		// Zero and negative values are stored as 0, so no backward arc is drawn.
		if (p <= 0) {
			progress = 0;
		} else {
			progress = (float) p;
		}
		invalidate();
	}

	public void setProgressNotInUiThread(float progress) {
		// Stored as given, without the clamp setProgress applies.
		this.progress = progress;
		this.postInvalidate(); // 在非主线程中使用
	}

	public void setStrokeWidth(int strokeWidth) {
		this.progressStrokeWidth = strokeWidth;
		invalidate();
	}

	public void setStrokeColor(int r, int g, int b) {
		R = r;
		G = g;
		B = b;
		invalidate();
	}

	public void setTextSize(float size) {
		textSize = size;
		invalidate();
	}

	public void setTextColor(int r, int g, int b) {
		TR = r;
		TG = g;
		TB = b;
		invalidate();
	}
}
