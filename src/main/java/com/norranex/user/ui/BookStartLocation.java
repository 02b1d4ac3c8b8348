/*
 * Lets the user edit a starting address and returns the text to the caller. onCreate prefills the
 * field from the "startLocation" extra of the launching Intent, then wires three buttons. OK
 * replies with the current text under the same key and result code 3. Cancel and back finish
 * without a result, so the caller sees RESULT_CANCELED. The back button is made invisible at
 * creation, leaving cancel as the visible way out, and onResume locks the screen to portrait.
 */
package com.norranex.user.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

public class BookStartLocation extends CommonActivity {
	
	EditText startLocationET ;
	TextView cancel_address_button;
	TextView ok_btn;
	TextView back_btn;
	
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

		setContentView(R.layout.book_setstartlocation);
		// This local variable shadows the field of the same name; the field is only assigned
		// further down.
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		if (null != back_btn) {
			back_btn.setVisibility(View.INVISIBLE);
		}
		startLocationET = (EditText) findViewById(R.id.startLocationET);
		Bundle bundle_recv = this.getIntent().getExtras();
		String startLocation = bundle_recv.getString("startLocation");
		// A null or empty value leaves the field as the layout defines it.
		if (startLocation != null && startLocation.length() > 0) {
			startLocationET.setText(startLocation);
		}
		ok_btn = (TextView) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Sends the text exactly as typed, which may be empty; in that case the caller
				// receives "" rather than no extra.
				bundle.putString("startLocation",
						startLocationET.getText().toString());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				BookStartLocation.this.setResult(3, intent);
				finish();
			}
		});

		cancel_address_button = (TextView) findViewById(R.id.cancel_address_button);
		cancel_address_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        NorraNexApplication.getInstance().addActivity(this);
	}
	
}
