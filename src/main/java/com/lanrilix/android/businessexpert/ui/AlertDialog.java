/*
 * Dialog with its own title, message and up to two buttons, shown by the constructor itself.
 * Callers construct it and then call setTitle, setMessage and the button setters, which update the
 * visible views. bind makes a button visible and wires it to run the caller's listener first and
 * dismiss afterwards, so listeners need not dismiss.
 */
package com.lanrilix.android.businessexpert.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;

/**
 * 自定义提示框：构造后立即显示，之后的 set 方法直接更新界面。
 * 按钮点击先回调监听再关闭。type 为 1 时只有确定按钮。
 */
public class AlertDialog extends Dialog {
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	private boolean singleButton;

	public AlertDialog(Context context) {
		this(context, 0);
	}

	public AlertDialog(Context context, int type) {
		super(context);
		singleButton = type == 1;
		// requestWindowFeature must come before setContentView, which Android enforces. Dropping
		// the platform title leaves setTitle to use the custom view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_alert_dialog);
		titleView = (TextView) findViewById(R.id.ui_alert_title);
		messageView = (TextView) findViewById(R.id.ui_alert_message);
		positiveButton = (Button) findViewById(R.id.ui_alert_positive);
		negativeButton = (Button) findViewById(R.id.ui_alert_negative);
		show();
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes into the layout's title view instead of the window title, then makes that view
		// visible.
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int resId) {
		setTitle(getContext().getString(resId));
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		bind(positiveButton, text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		// With type 1 the negative button is never bound, so it keeps the state the layout gives
		// it.
		if (!singleButton) {
			bind(negativeButton, text, listener);
		}
	}

	private void bind(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener still gets the dismiss.
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		// Guarded so that a second show(), for example after the constructor already showed the
		// dialog, does nothing.
		if (!isShowing()) {
			super.show();
		}
	}
}
