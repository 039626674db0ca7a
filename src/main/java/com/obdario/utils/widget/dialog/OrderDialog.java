/*
 * Shows an order confirmation dialog with a head image, order details and an editable note. The
 * layout is inflated in the constructor, so callers can fill it through the setters before the
 * dialog is shown. Callers register the accept action with a Handler. onCreate sets the window
 * size from the screen and wires the close button and close image to dismiss.
 */
package com.obdario.utils.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.AppConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewgroup.zongdongyuan.R;

public class OrderDialog extends Dialog {
	/**
	 * Must be an Activity, because onCreate casts it to read the display size.
	 */
	private Context context;
	private View view;
	private EditText order_note;
	private Button btn_accept, btn_close;
	private ImageView imageView_close, headImg;
	private TextView order_username, order_teamname, order_date, order_time, order_style, order_addr;

	public OrderDialog(Context context) {
		super(context, R.style.dialog_untran);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated here rather than in onCreate so the views exist and the setters work before
		// show; onCreate then makes it the content view.
		view = inflater.inflate(R.layout.dialog_order2, null);

		this.context = context;
		headImg = (ImageView) view.findViewById(R.id.item_myorder_userheadimg);
		order_username = (TextView) view.findViewById(R.id.order_username);
		order_teamname = (TextView) view.findViewById(R.id.order_teamname);
		order_date = (TextView) view.findViewById(R.id.order_date);
		order_time = (TextView) view.findViewById(R.id.order_time);
		order_style = (TextView) view.findViewById(R.id.order_style);
		order_addr = (TextView) view.findViewById(R.id.order_addr);
		order_note = (EditText) view.findViewById(R.id.editText_note);
		btn_close = (Button) view.findViewById(R.id.button_order_cancel);
		imageView_close = (ImageView) view.findViewById(R.id.imageView_close);
		btn_accept = (Button) view.findViewById(R.id.button_order_sure);
	}

	public void setHeadImg(String imgName, DisplayImageOptions options) {
		// Only the empty string falls back to the bundled default head icon. Any other name is
		// wrapped with the avatar prefix and suffix and loaded into the head image by the shared
		// ImageLoader.
		if (!"".equals(imgName)) {
			String url = AppConstants.avatarUrlPrefix + imgName + AppConstants.avatarUrlSuffix;
			ImageLoader.getInstance().displayImage(url, headImg, options, null);
		} else {
			headImg.setImageResource(R.drawable.icon_head_l);
		}
	}

	public void setOrder_usernameText(String text) {
		this.order_username.setText(text);
	}

	public void setOrder_teamnameText(String text) {
		this.order_teamname.setText(text);
	}

	public void setOrder_dateText(String text) {
		this.order_date.setText(text);
	}

	public void setOrder_timeText(String text) {
		this.order_time.setText(text);
	}

	public void setOrder_styleText(String text) {
		this.order_style.setText(text);
	}

	public void setOrder_addrText(String text) {
		this.order_addr.setText(text);
	}

	public void setOrder_noteText(String text) {
		this.order_note.setText(text);
	}

	/**
	 * Without this call the accept button has no listener, since onCreate only wires the two close
	 * controls.
	 */
	public void setBtn_acceptOnClick(final Handler handler) {
		this.btn_accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The note is read before dismissing and sent with what 0 and the note as obj, so
				// the handler receives whatever the user typed.
				String note = order_note.getText().toString();
				OrderDialog.this.dismiss();

				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = note;
				handler.sendMessage(msg);
			}
		});
	}

	public void setBtn_closeOnClick() {
		this.btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderDialog.this.dismiss();
			}
		});
	}

	public void setImageView_closeOnClick() {
		this.imageView_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderDialog.this.dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
		Display d = ((Activity) this.context).getWindowManager().getDefaultDisplay();
		Window window = this.getWindow();
		// Width is the display width less 60 pixels, and height is 84 percent of the display
		// width; a 1080-pixel-wide screen gives 1020 by 907.
		window.setLayout(d.getWidth() - 60, (int) (d.getWidth() * 0.84));
		window.setGravity(Gravity.CENTER);

		setBtn_closeOnClick();
		setImageView_closeOnClick();
	}
}
