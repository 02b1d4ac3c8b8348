/*
 * Edits an end address, prefilled from the caller's "endLocation" extra. It reuses the
 * start-address layout and its view ids, and its header back button is hidden but still wired to
 * close.
 */
package com.norranex.user.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

/**
 * BookStartLocation's twin for the end address, on the same layout. OK returns the text as
 * "endLocation" under result code 30, while cancel and back close without setting a result.
 */
public class BookEndLocation extends CommonActivity {

	/**
	 * On every resume it forces portrait before the superclass call, whenever another orientation
	 * was requested.
	 */
	@Override
	protected void onResume() {
		// 竖屏显示
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// This is the start-location layout, so the end address lives in the view with id
		// startLocationET.
		setContentView(R.layout.book_setstartlocation);
		final EditText endLocationET = (EditText) findViewById(R.id.startLocationET);
		endLocationET.setText(getIntent().getStringExtra("endLocation"));
		findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("endLocation", endLocationET.getText().toString());
				// The caller must match result code 30 in onActivityResult. The cancel paths set
				// no result, so the caller gets the default cancelled result.
				BookEndLocation.this.setResult(30, intent);
				finish();
			}
		});

		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.cancel_address_button).setOnClickListener(close);
		View back_btn = findViewById(R.id.back_btn);
		// An invisible view receives no touches, so this listener cannot fire while the button
		// stays hidden.
		back_btn.setVisibility(View.INVISIBLE);
		back_btn.setOnClickListener(close);

		NorraNexApplication.getInstance().addActivity(this);
	}

}
