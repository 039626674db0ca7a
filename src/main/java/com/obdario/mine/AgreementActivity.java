package com.obdario.mine;

import android.os.Bundle;

import com.obdario.AppConstants;
import com.obdario.erweima.WebMoreActivity;

/** The user agreement: the server's agreement page in the web screen. */
public class AgreementActivity extends WebMoreActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", AppConstants.BASE_URL + "agreement");
		super.onCreate(savedInstanceState);
	}
}
