/*
 * Single-field input screen for registration: the caller passes flag 100, 101 or 102 and gets back
 * the phone number, password or confirmation. The hint, input type and title follow flag. The back
 * and OK buttons both return the typed text under "item" with flag as the result code, while
 * cancel finishes without setting a result.
 */
package com.norranex.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

/**
 * @ClassName: RegItem
 * @Description: 注册界面公用窗口(填写手机号码、用户密码等)
 */
public class RegItem extends CommonActivity {

	TextView ok_btn;

	// 显示值
	EditText itemVal;
	TextView tvHeaderTitleTv;
	// 用于区分传入的是手机号码还是密码还是密码确认
	int flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reg_item);

		itemVal = (EditText) this.findViewById(R.id.itemVal);
		tvHeaderTitleTv = (TextView) this.findViewById(R.id.tvHeaderTitle);

		TextView saveBtn = (TextView) this.findViewById(R.id.saveBtn);
		if (saveBtn != null) {
			saveBtn.setVisibility(View.INVISIBLE);
		}

		// 接受信息
		Bundle bundle = this.getIntent().getExtras();
		// Any other value keeps the layout's default hint and title; 100 also switches to numeric
		// input.
		flag = bundle.getInt("flag");
		if (flag == 100) {
			itemVal.setHint("  请输入手机号码");
			itemVal.setInputType(InputType.TYPE_CLASS_NUMBER);
			tvHeaderTitleTv.setText("手机号码");
		}

		if (flag == 101) {
			itemVal.setHint(" 请输入密码");
			tvHeaderTitleTv.setText("密码");
		}

		if (flag == 102) {
			itemVal.setHint(" 请输入确认密码");
			tvHeaderTitleTv.setText("确认密码");
		}

		ok_btn = (TextView) this.findViewById(R.id.back_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) { 
				Bundle bundle = new Bundle();
				bundle.putString("item", itemVal.getText().toString());
				
				Intent intent = new Intent();
				intent.putExtras(bundle);
				
				setResult(flag, intent);
				finish();
			}
		});

		TextView btn = (TextView) findViewById(R.id.ok_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				 
				Bundle bundle = new Bundle();
				bundle.putString("item", itemVal.getText().toString());
				
				Intent intent = new Intent();
				intent.putExtras(bundle);
				
				setResult(flag, intent);
				finish();
				 
			}

		});

		// Finishes without setResult, so the caller gets RESULT_CANCELED, which matches none of
		// the codes RegUI handles.
		TextView cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}

		});

		NorraNexApplication.getInstance().addActivity(this);

	}

}
