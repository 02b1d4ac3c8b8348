/*
 * Verifies a phone number by SMS code and then returns to the booking flow. Tapping the send
 * button checks for an 11-character number, reveals the code field, disables itself and starts a
 * one-second countdown, while a worker thread asks SmsService to send the code and
 * mpvalidateHandler reports the result. Tapping the validate button sends the number and code to
 * SmsService on another thread. On success, mpcheckHandler saves the number under "mp" in the
 * "norranex_user_info" preferences and finishes with result code 8. Worker threads hand their
 * results to Handlers, which update the views on the main thread.
 */
package com.norranex.user.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.SmsService;

import java.util.Timer;
import java.util.TimerTask;

public class SmsValidateUI extends CommonActivity {
	private TextView sendCodeBtn;
	private EditText inputCode;
	private EditText mpTx;
	/**
	 * 初始倒计时90秒
	 */
	int seconds = 90;
	TextView showSecBtn;
	/**
	 * Daemon timer that drives the countdown; it is null whenever no countdown runs, which tells
	 * sendCodeBtn's listener to create and schedule a new one.
	 */
	Timer timer;
	private TextView validate_button;
	/**
	 * Handler回调方法处理计时器信号
	 */
	Handler sechandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each tick from task arrives with what set to 1. Since seconds starts at 90, the
			// label reads 89 after the first second and 1 after the 89th tick.
			if (msg.what > 0) {
				seconds--;
				// 修改显示计时器
				if (seconds > 0)
					showSecBtn.setText(seconds + "秒后获取");
				// 如果计时结束
				if (seconds == 0) {
					// On the 90th tick the send button is enabled again, the count is reset to 90,
					// and timer and task are cancelled and cleared. A cancelled TimerTask cannot
					// be scheduled again, so clearing task makes the next send build a fresh one.
					sendCodeBtn.setEnabled(true);
					sendCodeBtn.setAlpha(1);

					// 重置初始计时器
					seconds = 90;
					// 停止计时器
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					// 修改当前计时器显示
					showSecBtn.setText(seconds + "秒后获取");
					showSecBtn.setVisibility(View.INVISIBLE);
					// 停止定时器操作
					if (task != null) {
						task.cancel();
						task = null;
					}
				}
			}
		}

	};

	/**
	 * 创建定时操作
	 */
	TimerTask task = new TimerTask() {

		// Runs on the timer's background thread, so it only posts a message; sechandler does the
		// view work on the main thread.
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			sechandler.sendMessage(message);
		}
	};

	/**
	 * Shows the result of the send request. A what of 1 means SmsService answered "1"; any other
	 * value, including the 0 sent when the sending thread throws, shows the failure toast.
	 */
	Handler mpvalidateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					// 短信发送成功后，在页面上输出提示信息
					Toast toast = Toast
							.makeText(SmsValidateUI.this, "短信发送成功！",
									Toast.LENGTH_SHORT);
					// 设置Toast显示的位置
					toast.setGravity(Gravity.LEFT | Gravity.TOP, 160, 100);
					// 显示Toast
					toast.show();
				} else {
					Toast.makeText(SmsValidateUI.this, "短信发送失败，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Works like mpvalidateHandler but reacts only to what 1; any other message is ignored and no
	 * toast appears.
	 */
	Handler mpvalidate2Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					// 短信发送成功后，在页面上输出提示信息
					Toast toast = Toast
							.makeText(SmsValidateUI.this, "短信发送成功！",
									Toast.LENGTH_SHORT);
					// 设置Toast显示的位置
					toast.setGravity(Gravity.LEFT | Gravity.TOP, 160, 100);
					// 显示Toast
					toast.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The server's answer on the code: 1 when it is the code that the server sent to the phone.
	 */
	Handler mpcheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				SharedPreferences sessionInfo = getSharedPreferences(
						"norranex_user_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sessionInfo.edit();
				// msg.obj is the number string passed by the validate thread. SuggestUI reads this
				// same key and uses it only when it is 11 characters long.
				editor.putString("mp", (String) msg.obj);

				// commit writes synchronously, so the saved number is in place before back2BookFn
				// closes the screen.
				editor.commit();
				Toast.makeText(SmsValidateUI.this, "手机号码验证成功！",
						Toast.LENGTH_SHORT).show();

				// Stops the countdown before leaving, so no further ticks reach sechandler.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				back2BookFn();
			} else {
				Toast.makeText(SmsValidateUI.this, "验证码输入有误,请重新输入！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onResume() {
		// Forces portrait before resuming; the check avoids requesting the orientation again when
		// it is already portrait.
		if (this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	
	
	
	/**
	 * Hands result code 8 and an intent naming BookUI back to the activity that started this one
	 * for a result, then closes this screen.
	 */
	void back2BookFn(){
		Intent intent = new Intent(this,com.norranex.user.ui.BookUI.class);
		setResult(8, intent);
		finish();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_validate);

		TextView backBtn = (TextView)findViewById(R.id.back_btn);
		backBtn.setVisibility(View.INVISIBLE);
		
		// The code field, the countdown label and the validate button stay hidden until
		// sendCodeBtn accepts a number.
		showSecBtn = (TextView) findViewById(R.id.showSecBtn);
		showSecBtn.setVisibility(View.INVISIBLE);
		inputCode = (EditText) findViewById(R.id.inputCode);
		inputCode.setVisibility(View.INVISIBLE);
		mpTx = (EditText) findViewById(R.id.mpTx);

		
		
		mpTx.setInputType(InputType.TYPE_CLASS_NUMBER);

		sendCodeBtn = (TextView) findViewById(R.id.sendCodeBtn);
		validate_button = (TextView) findViewById(R.id.validate_button);
		validate_button.setVisibility(View.INVISIBLE);
		validate_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty code is rejected on the main thread with a toast; only non-empty input
				// starts the server check.
				final String inputCodeStr = inputCode.getText().toString();
				if (inputCodeStr != null && inputCodeStr.length() != 0) {
					final String mp = mpTx.getText().toString();
					// The server checks the code against the one it sent and marks the phone as
					// checked; mpcheckHandler acts on its answer.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String ret = SmsService.updateMpStatus(mp, inputCodeStr);
							// A reply of "1" becomes what 1, and any other reply, including null,
							// becomes what 0. The number travels as obj so that mpcheckHandler can
							// save it.
							mpcheckHandler.obtainMessage("1".equals(ret) ? 1 : 0, mp).sendToTarget();
						}

					}).start();
				} else {
					Toast.makeText(SmsValidateUI.this, "请输入验证码！",
							Toast.LENGTH_SHORT).show();
				}

			}

		});
		inputCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		sendCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String mp = mpTx.getText().toString();
				// Empty input gets the "enter a number" toast. Otherwise only exactly 11
				// characters pass, so a 10-digit entry gets the wrong-number toast.
				if (mp != null && mp.length() != 0) {
					if (mp != null && mp.length() != 11) {
						Toast toast = Toast.makeText(SmsValidateUI.this,
								"您输入的手机号码有误，请重新输入！", Toast.LENGTH_SHORT);
						// 设置Toast显示的位置
						toast.setGravity(Gravity.LEFT | Gravity.TOP, 160, 100);
						// 显示Toast
						toast.show();
					} else {
						// Disabling and dimming the button stops repeated sends until sechandler
						// enables it again when the count reaches zero.
						sendCodeBtn.setEnabled(false);
						sendCodeBtn.setAlpha(0.3f);
						inputCode.setVisibility(View.VISIBLE);
						showSecBtn.setVisibility(View.VISIBLE);
						validate_button.setVisibility(View.VISIBLE);
						// task is null after a finished countdown, so a new TimerTask is built
						// here; on the first send, the task created with the field is used.
						if (task == null) {

							task = new TimerTask() {

								@Override
								public void run() {
									Message message = new Message();
									message.what = 1;
									sechandler.sendMessage(message);
								}
							};
						}
						// Scheduling only while timer is null keeps to a single countdown, with
						// the first tick after one second and then one every second.
						if (timer == null) {
							timer = new Timer(true);

							timer.schedule(task, 1000, 1000);
						}
						// A failed send leaves the countdown running; only the toast differs.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The server makes the code and sends it to the phone.
									String ret = SmsService.sendSmsFn(
											mpTx.getText().toString());
									mpvalidateHandler.sendEmptyMessage("1".equals(ret) ? 1 : 0);
								} catch (Exception e) {
									e.printStackTrace();
									mpvalidateHandler.sendEmptyMessage(0);
								}
							}

						}).start();
					}

				} else {
					Toast toast = Toast.makeText(SmsValidateUI.this, "请输入手机号码！",
							Toast.LENGTH_SHORT);
					// 设置Toast显示的位置
					toast.setGravity(Gravity.LEFT | Gravity.TOP, 160, 80);
					// 显示Toast
					toast.show();
				}
			}

		});
		// After wiring the bottom menu, the activity registers itself with NorraNexApplication
		// through addActivity.
		this.parentControl();
		NorraNexApplication.getInstance().addActivity(this);
	}

	private float density = 0f;

	/**
	 * Sets each bottom-menu icon and its click listener, which are inherited fields. Only the
	 * second item gets its focused image, which marks that tab as current.
	 */
	private void parentControl() {
		this.getDensity();
		this.imageViewIndex = (ImageView) this.findViewById(R.id.menu_home_img);
		this.imageViewIndex.setOnClickListener(viewIndex);
		imageViewIndex.setImageResource(R.drawable.menu1);

		this.imageViewType = (ImageView) this
				.findViewById(R.id.menu_brand_img);
		this.imageViewType.setOnClickListener(viewType);
		imageViewType.setImageResource(R.drawable.menu2_focus);

		this.imageViewShopping = (ImageView) this
				.findViewById(R.id.menu_shopping_cart_img);
		this.imageViewShopping.setOnClickListener(viewShopping);
		imageViewShopping.setImageResource(R.drawable.menu3);

		this.imageViewMyLetao = (ImageView) this
				.findViewById(R.id.menu_my_letao_img);
		this.imageViewMyLetao.setOnClickListener(viewMyLetao);
		imageViewMyLetao.setImageResource(R.drawable.menu4);

		this.imageViewMore = (ImageView) this.findViewById(R.id.menu_more_img);
		this.imageViewMore.setOnClickListener(viewMore);
		imageViewMore.setImageResource(R.drawable.menu5);

	}

	/**
	 * Stores the display's density scale in density; for example, 2.0 on a screen at twice the
	 * baseline dpi.
	 */
	private void getDensity() {
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.density = metric.density;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any finger-down anywhere first hides the keyboard for the focused view. The event is
		// then dispatched as usual, so taps still reach buttons.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				View v = getCurrentFocus();
				CloseSoftInput(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void CloseSoftInput(View view) {
		// Skips views that are not attached to a window, whose token is null. HIDE_NOT_ALWAYS
		// leaves the keyboard up if it was shown with SHOW_FORCED.
		if (view != null && view.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 对软键盘消失的监听,隐藏键盘
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Consumes Enter by returning true, hiding the keyboard when the input method is
			// active. Other keys return false and are handled normally.
			boolean b = false;
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 如果点击确定按钮,并且此时键盘处于激活状态则关闭键盘
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);
				}
				b = true;
			}
			return b;
		}
	};

}
