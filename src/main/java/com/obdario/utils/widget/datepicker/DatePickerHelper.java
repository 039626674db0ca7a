package com.obdario.utils.widget.datepicker;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.viewgroup.zongdongyuan.R;

/**
 * Drives the date picker of a screen's date chooser panel; month and day come back unpadded.
 */
public class DatePickerHelper {
	private DatePicker picker;

	public DatePickerHelper(Activity activity) {
	}

	/** Shows the picker in the panel, on the date yyyyMMdd, or where it was when date is empty. */
	public void show(ViewGroup container, String date) {
		picker = (DatePicker) container.findViewById(R.id.datePicker);
		if (!"".equals(date)) {
			int d = Integer.valueOf(date);
			picker.updateDate(d / 10000, d / 100 % 100 - 1, d % 100);
		}
	}

	public String getYear() {
		return picker.getYear() + "";
	}

	public String getMonth() {
		return picker.getMonth() + 1 + "";
	}

	public String getDay() {
		return picker.getDayOfMonth() + "";
	}
}
