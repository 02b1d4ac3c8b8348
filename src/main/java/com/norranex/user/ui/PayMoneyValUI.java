/*
 * Lets the user edit a top-up amount on a screen without a title bar, prefilled from the caller's
 * extra. The screen registers itself with the application so that the application's exit also
 * closes it.
 */
package com.norranex.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Amount entry for PayUI: prefilled from the extra "moneyVal"; OK returns the text as "moneyVal"
 * under result code 30, cancel closes without a result.
 */
public class PayMoneyValUI extends CommonActivity {

	EditText moneyValEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_money_val);

		textViewTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		textViewTitle.setText("充值金额");

		moneyValEt = (EditText) findViewById(R.id.moneyValEt);
		// A missing extra gives null, which TextView shows as an empty field.
		moneyValEt.setText(getIntent().getStringExtra("moneyVal"));

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("moneyVal", moneyValEt.getText().toString());
				// The raw text goes back unchecked, so an empty, zero or non-numeric amount
				// reaches the caller, whose toasts PayTest checks.
				setResult(30, intent);
				finish();
			}
		});

		// One listener serves both cancel and back: each finishes with no result set.
		View.OnClickListener cancel = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.cancelBtn).setOnClickListener(cancel);
		findViewById(R.id.back_btn).setOnClickListener(cancel);

		NorraNexApplication.getInstance().addActivity(this);
	}
}
