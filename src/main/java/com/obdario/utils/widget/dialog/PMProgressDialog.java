/*
 * Shows a centred, translucent, titleless progress dialog with a message and an animated image.
 * The message defaults to the localized handle string. The size is computed from the screen width
 * in the constructor and applied in onCreate. show starts the frame animation and dismiss stops
 * it.
 */
package com.obdario.utils.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.PMApplication;
import com.viewgroup.zongdongyuan.R;

/**
 * 
 * @ClassName: PMProgressDialog
 * @Description:带字的dialog
 */
public class PMProgressDialog extends Dialog {
	private View layout;
	private TextView msgTextView;
	private ImageView tipsprogerss_show;
	private int height = 0;
	private int width = 0;

	/**
	 * 带字的dilog
	 * 
	 * @param context
	 *            上下文
	 */
	public PMProgressDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.progress_dialog_new, (ViewGroup) findViewById(R.id.dialog_layout_root));

		msgTextView = (TextView) layout.findViewById(R.id.msgTextView);
		tipsprogerss_show = (ImageView) layout.findViewById(R.id.tipsprogerss_show);
		msgTextView.setText(PMApplication.getI18N(R.string.handle));

		// The context must be an Activity. Both sides come from the display width, so a
		// 1080-pixel-wide screen gives a width of 345 and a height of 896.
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		height = (int) (d.getWidth() * 0.83);
		width = (int) (d.getWidth() * 0.32);
	}

	@Override
	public void dismiss() {
		// Any exception from stopping the animation or from dismissing is caught and ignored.
		try {
			((AnimationDrawable) tipsprogerss_show.getDrawable()).stop();
			super.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(layout);
		Window window = this.getWindow();
		window.setLayout(width, height);
		window.setGravity(Gravity.CENTER);
	}

	public void setMsgText(String text) {
		msgTextView.setText(text);
	}

	@Override
	public void show() {
		((AnimationDrawable) tipsprogerss_show.getDrawable()).start();
		super.show();
	}
}
