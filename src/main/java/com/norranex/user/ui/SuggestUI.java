/*
 * Feedback form that sends the entered text to SuggestService on a background thread. The request
 * also carries the contact number typed in linkMp and, when one is present, the phone number that
 * SmsValidateUI stored after verification. The worker reports the outcome through loadingHandler,
 * which shows a success or failure toast on the main thread; Cancel closes the screen.
 */
package com.norranex.user.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.SuggestService;

/**
 * 意见反馈
 *
 */
public class SuggestUI extends CommonActivity {
	private TextView linkMp;
	/**
	 * Set only when the stored "mp" value is exactly 11 characters; otherwise it stays null and
	 * null is passed to SuggestService.
	 */
	private String validateMp;

	@Override
	protected void onResume() {
		if (this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	/**
	 * Called on the worker thread; it returns SuggestService's answer, and loadingHandler treats
	 * true as sent.
	 */
	private boolean saveSuggest(String content,String linkMp,String validateMp) {
		return SuggestService.saveSuggest(content,linkMp,validateMp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.suggest);

		TextView back_btn = (TextView)this.findViewById(R.id.back_btn);
		if(back_btn != null){
			back_btn.setVisibility(View.INVISIBLE);
		}
		linkMp = (TextView)this.findViewById(R.id.linkMp);
		TextView headerTitleTv = (TextView) this.findViewById(R.id.tvHeaderTitle);
		headerTitleTv.setText("意见反馈");
		TextView loginBtn = (TextView) this.findViewById(R.id.loginBtn);
		loginBtn.setVisibility(View.INVISIBLE);

		// Reads the number that SmsValidateUI saves after a successful code check. A missing key
		// yields the empty default, which fails the 11-character test below.
		SharedPreferences session = getSharedPreferences("norranex_user_info", Context.MODE_PRIVATE);
		String mp = session.getString("mp", "");
		if(mp!=null && mp.length()==11){
			validateMp = mp;
		}


		final EditText contentEt = (EditText) this
				.findViewById(R.id.contentEt);
		TextView sendSuggest = (TextView) this.findViewById(R.id.sendSuggest);
		sendSuggest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The content is captured on the main thread, while linkMp's text is read inside
				// the worker.
				final String content = contentEt.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							// A false result and any exception both map to message 2, so the user
							// sees the failure toast in either case.
							boolean flag = saveSuggest(content,linkMp.getText().toString(),validateMp);
							if (flag) {
								loadingHandler.sendEmptyMessage(1);
							} else {
								loadingHandler.sendEmptyMessage(2);
							}
						} catch (Exception e) {
							e.printStackTrace();
							loadingHandler.sendEmptyMessage(2);
						}

					}

				}).start();
			}
		});
		
		TextView cancelSuggestTv = (TextView)this
		.findViewById(R.id.cancelSuggestTv);
		cancelSuggestTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SuggestUI.this.finish();
			}
		});
		NorraNexApplication.getInstance().addActivity(this);
	}

	Handler loadingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					// The toasts use the application context, so they do not depend on this
					// activity still being open. Any message other than 1 counts as a failure.
					Toast.makeText(NorraNexApplication.getInstance().getApplicationContext(),
							"建议已经成功发送，感谢您的建议!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							NorraNexApplication.getInstance().getApplicationContext(),
							"建议已发送失败!", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
			}
		}
	};
}
