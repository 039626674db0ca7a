/*
 * Wraps a title-less Dialog around the confirm_dialog layout and wires both buttons to this
 * class's onClick. onClick dismisses the dialog and then calls onConfirm or onCancel on the
 * listener.
 */
package com.obdario.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.viewgroup.zongdongyuan.R;

/**
 * A message with confirm and cancel buttons; either one tells the listener and closes the dialog.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	public interface ConfirmDialogListener {
		void onConfirm();

		void onCancel();
	}

	private ConfirmDialogListener listener;
	private TextView messageText;
	private Button confirmButton;
	private Button cancelButton;

	public ConfirmDialog(Context context) {
		super(context);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_dialog);
		messageText = (TextView) findViewById(R.id.textView_msg);
		confirmButton = (Button) findViewById(R.id.button_confirm);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public void setListener(ConfirmDialogListener listener) {
		this.listener = listener;
	}

	public void show(String msg) {
		messageText.setText(msg);
		show();
	}

	/** Shows the message with the confirm button alone. */
	public void showNotice(String msg) {
		// The cancel button stays hidden for later show calls on the same dialog, because nothing
		// makes it visible again.
		cancelButton.setVisibility(View.GONE);
		show(msg);
	}

	public Button getConfirmButton() {
		return confirmButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	@Override
	public void onClick(View v) {
		// A listener must be set before any click, and the dialog is already dismissed when the
		// listener runs.
		dismiss();
		if (v == confirmButton) {
			listener.onConfirm();
		} else {
			listener.onCancel();
		}
	}
}
