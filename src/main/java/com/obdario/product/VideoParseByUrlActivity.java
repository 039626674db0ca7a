package com.obdario.product;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdario.product.javabean.OneProductItem;
import com.obdario.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds a video to the work being edited from its YouKu page address (…/v_show/id_XXXX.html): the
 * video joins ProductionEditActivity.drr.
 */
public class VideoParseByUrlActivity extends Activity {
	static final Pattern YOUKU_ID = Pattern.compile("youku\\.com/.*id_([A-Za-z0-9=]+)");
	EditText editText_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		editText_url = new EditText(this);
		editText_url.setHint("粘贴优酷视频地址");
		Button button_ok = new Button(this);
		button_ok.setText("确定");
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = editText_url.getText().toString().trim();
				Matcher m = YOUKU_ID.matcher(url);
				if (!m.find()) {
					ToastUtils.showToast(VideoParseByUrlActivity.this, "无法解析该视频地址");
					return;
				}
				OneProductItem item = new OneProductItem();
				item.isImage = false;
				item.videoId = m.group(1);
				item.videoUrl = url;
				// No thumbnail is known for a pasted address: an empty one shows the placeholder,
				// and a non-null imgUrl is what lets the editor submit the item.
				item.imgUrl = "";
				ProductionEditActivity.drr.add(item);
				setResult(RESULT_OK);
				finish();
			}
		});
		layout.addView(editText_url);
		layout.addView(button_ok);
		setContentView(layout);
	}
}
