/*
 * Builds an alert dialog from a layout with a title, a message and two buttons, sized to 85
 * percent of the screen width. The constructor only looks up the display, and builder() inflates
 * the views and creates the dialog. Each setter returns this, so calls chain from builder()
 * through to show().
 */
package com.lanbedor.logistics.truck.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;

/**
 * 提示对话框。builder() must be called first. The setters and show use the dialog and views it
 * creates. Each button dismisses the dialog, then calls its listener.
 */
public class CustomAlertDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout llayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private Display display;

	public CustomAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Kept for the width calculation in builder().
		display = windowManager.getDefaultDisplay();
	}

	public CustomAlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_alert_dialog, null);

		// 获取自定义Dialog布局中的控件
		llayout_bg = (LinearLayout) view.findViewById(R.id.llayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// Content is set first; the background layout below then gets 0.85 of the display width,
		// truncated (1080 px gives 918), with a wrapping height.
		dialog.setContentView(view);

		// 调整dialog背景大小
		llayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public CustomAlertDialog setTitleText(String title) {
		txt_title.setText(title);
		return this;
	}

	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public CustomAlertDialog setTitleVisible(int visibility) {
		txt_title.setVisibility(visibility);
		return this;
	}

	public CustomAlertDialog setMsgText(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public CustomAlertDialog setMsgColor(int color) {
		txt_msg.setTextColor(color);
		return this;
	}

	public CustomAlertDialog setBtnNegVisible(int visibility) {
		btn_neg.setVisibility(visibility);
		return this;
	}

	public CustomAlertDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		btn_pos.setText(text);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling the listener, so anything the listener opens appears
				// after this dialog closes; the listener must not be null because it is called
				// directly.
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public CustomAlertDialog setNegativeButton(String text,
			final View.OnClickListener listener) {
		btn_neg.setText(text);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order as the positive button: dismiss first, then call the listener, which
				// must not be null.
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
