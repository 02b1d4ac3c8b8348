/*
 * Login screen. The button first checks that both fields are non-empty. A worker thread then calls
 * CustomerService.login and reports to loginHandler with what 1 for code 1, or 0 for anything
 * else, including a failed call. On success the handler saves the phone and uid in the
 * "norranex_user_info" preferences, opens IndexUI and closes this screen.
 */
package com.norranex.user.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.CustomerService;
import com.norranex.po.UserPO;

/**
 * @ClassName: LoginUI
 * @Description: 登录页面
 */
public class LoginUI extends CommonActivity {
	private EditText mpEt;// 手机号
	private EditText pwdEt;// 密码
	/**
	 * The worker sets this only on success, before it sends what 1, so the handler reads it after
	 * it has been written.
	 */
	private UserPO user;

	/**
	 * Runs on the main thread: 1 logged in, anything else failure.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				SharedPreferences.Editor editor = LoginUI.this.getSharedPreferences(
						"norranex_user_info", Context.MODE_PRIVATE).edit();
				editor.putString("u", user.getMp());
				editor.putLong("uid", user.getUid());
				editor.commit();
				// 转向首页
				LoginUI.this.startActivity(new Intent(LoginUI.this, IndexUI.class));
				LoginUI.this.finish();
			} else {
				Toast.makeText(LoginUI.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		textViewTitle = (TextView) this.findViewById(R.id.tvHeaderTitle);
		textViewTitle.setText("登录");

		mpEt = (EditText) findViewById(R.id.mpEt);
		pwdEt = (EditText) findViewById(R.id.pwdEt);

		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String u = mpEt.getText().toString();
				final String p = pwdEt.getText().toString();
				// Only emptiness is checked here. Input made only of spaces still goes to the
				// server.
				if (u.length() == 0 || p.length() == 0) {
					Toast.makeText(LoginUI.this, "请输入手机号码和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread() {
					@Override
					public void run() {
						UserPO po = new CustomerService().login(u, p);
						// null means the request or its JSON reply failed, and any code but 1
						// means the login was refused.
						if (po != null && po.getCode() == 1) {
							user = po;
							loginHandler.sendEmptyMessage(1);
						} else {
							loginHandler.sendEmptyMessage(0);
						}
					}
				}.start();
			}
		});

		// 注册
		findViewById(R.id.regTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished, so back from registration returns here.
				LoginUI.this.startActivity(new Intent(LoginUI.this, RegUI.class));
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUI.this.finish();
			}
		});

		NorraNexApplication.getInstance().addActivity(this);
	}
}
