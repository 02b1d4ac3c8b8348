/*
 * Registration screen: the phone, password, confirmation and city rows each open another activity
 * for a result, and onActivityResult copies the returned value into that row. Submitting validates
 * the fields, then a worker thread calls CustomerService.reg and posts a result code to
 * regHandler. On success the handler stores the user in the preferences that RechargeUI reads and
 * opens IndexUI. The worker sets the user field before posting, and the handler reads it
 * afterwards.
 */
package com.norranex.user.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.CustomerService;
import com.norranex.po.UserPO;

/**
 * @ClassName: RegUI
 * @Description: 注册页面
 */
public class RegUI extends CommonActivity implements View.OnClickListener {
	private float density = 0f;
	private TextView mpTv = null;// 手机号
	private TextView pwdTv = null;// 密码
	private TextView pwd2Tv = null;// 密码确认
	/**
	 * Set by the worker from the reg reply; regHandler reads it only for what 1, which is posted
	 * after the assignment.
	 */
	private UserPO user;
	private TextView submitTextView = null;
	private TextView cityTv;
	ProgressDialog progressDialog;
	/**
	 * Stays 0, with cityName null, until a city is picked, and is sent to reg as it is.
	 */
	private long cityId;
	private String cityName;

	/**
	 * Dispatches on the result code, not the request code: 1 comes from the city list and 100 to
	 * 102 from RegItem, which returns its flag. A cancelled pick returns RESULT_CANCELED, possibly
	 * with a null intent, and matches no branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == 1) {
			Bundle bundle = intent.getExtras();
			String city = bundle.getString("cityName");
			// An empty or missing name keeps the previous city, though the text view is still set
			// to the returned value.
			if(city!=null && !"".equals(city)){
				cityName = city; 
				cityId = bundle.getLong("cityId");
			}
			
			cityTv.setText(city);
		} 
		if (resultCode == 100) {
			String item = intent.getExtras().getString("item");
			mpTv.setText(item);
		} 
		if (resultCode == 101) {
			String item = intent.getExtras().getString("item");
			pwdTv.setText(item);
		} 
		if (resultCode == 102) {
			String item = intent.getExtras().getString("item");
			pwd2Tv.setText(item);
		}

	}

	Handler regHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Dismissed first, so the dialog closes whatever the outcome.
			progressDialog.dismiss();

			// 1 means registered and 7 means the number is already taken; 2 covers every other
			// reply code and a null reply.
			if (msg.what == 1) {
				regHandler.removeMessages(1);
				SharedPreferences prefs = RegUI.this.getSharedPreferences(
						"norranex_user_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// The phone number goes under "u", the key RechargeUI sends to the server, and the
				// user id under "uid".
				editor.putString("u", user.getMp());
				editor.putLong("uid", user.getUid());
				// commit writes synchronously, so the values are saved before IndexUI starts.
				editor.commit();

				Intent intent = new Intent();
				intent.setClass(RegUI.this, IndexUI.class);
				RegUI.this.startActivity(intent);
				// 转向首页
				RegUI.this.finish();

			} else if (msg.what == 7) {
				Toast toast = Toast.makeText(RegUI.this, "您输入的手机号码已经被注册!",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			} else {
				Toast toast = Toast.makeText(RegUI.this, "注册失败",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reg);

		textViewTitle = (TextView) this.findViewById(R.id.tvHeaderTitle);
		textViewTitle.setText(R.string.register_submit);

		TextView loginBtn = (TextView) this.findViewById(R.id.loginBtn);
		if (loginBtn != null) {
			loginBtn.setVisibility(View.INVISIBLE);
		}

		mpTv = (TextView) findViewById(R.id.register_mobile_phone); // 手机号码

		LinearLayout mpLL = (LinearLayout) findViewById(R.id.mpLL); // 手机号码

		// Each input row has two click targets, the row layout and its text view, that start the
		// same RegItem request; the request code equals the flag passed in.
		mpLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent();
				bintent.setClass(RegUI.this, RegItem.class);
				
				Bundle b = new Bundle();
				b.putInt("flag", 100);
				bintent.putExtras(b);
				
				startActivityForResult(bintent, 100);
				
			}
		});
		
		mpTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent();
				bintent.setClass(RegUI.this, RegItem.class);
				
				Bundle b = new Bundle();
				b.putInt("flag", 100);
				bintent.putExtras(b);
				
				startActivityForResult(bintent, 100);
				
			}
		});

		pwdTv = (TextView) findViewById(R.id.register_password); // 用户密码
		LinearLayout pwdLL = (LinearLayout) findViewById(R.id.pwdLL);
		pwdLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent();
				bintent.setClass(RegUI.this, RegItem.class);
				
				Bundle b = new Bundle();
				b.putInt("flag", 101);
				bintent.putExtras(b);
				
				startActivityForResult(bintent, 101);
				
			}
		});
		
		pwdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent();
				bintent.setClass(RegUI.this, RegItem.class);
				
				Bundle b = new Bundle();
				b.putInt("flag", 101);
				bintent.putExtras(b);
				
				startActivityForResult(bintent, 101);
				
			}
		});

		pwd2Tv = (TextView) findViewById(R.id.register_repassword); // 确认密码
		LinearLayout pwd2LL = (LinearLayout) findViewById(R.id.pwd2LL); // 确认密码
		pwd2LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent();
				bintent.setClass(RegUI.this, RegItem.class);
				
				Bundle b = new Bundle();
				b.putInt("flag", 102);
				bintent.putExtras(b);
				
				startActivityForResult(bintent, 102);
				
			}
		});
		
		pwd2Tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent();
				bintent.setClass(RegUI.this, RegItem.class);
				
				Bundle b = new Bundle();
				b.putInt("flag", 102);
				bintent.putExtras(b);
				
				startActivityForResult(bintent, 102);
				
			}
		});

		submitTextView = (TextView) findViewById(R.id.register);
		submitTextView.setOnClickListener(this);

		cityTv = (TextView) findViewById(R.id.cityTv);
		LinearLayout cityLL = (LinearLayout) findViewById(R.id.cityLL);
		cityLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent bintent = new Intent();
				bintent.setClass(RegUI.this, CityListUI.class);
				// Request code 99 is never checked on return; the city list is recognised by its
				// result code 1.
				startActivityForResult(bintent, 99);

			}

		});
		
		cityTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent bintent = new Intent();
				bintent.setClass(RegUI.this, CityListUI.class);
				startActivityForResult(bintent, 99);

			}

		});

		TextView sijilogin = (TextView) findViewById(R.id.sijilogin); // 返回登录界面
		sijilogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP closes any activities above an existing LoginUI in the task instead of
				// stacking another one, and this screen then finishes.
				RegUI.this.startActivity(new Intent(RegUI.this, LoginUI.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				RegUI.this.finish();
			}
		});

		TextView back_btn = (TextView) findViewById(R.id.back_btn); // 返回登录界面
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegUI.this.startActivity(new Intent(RegUI.this, LoginUI.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				RegUI.this.finish();

			}

		});

		NorraNexApplication.getInstance().addActivity(this);

	}

	/**
	 * Validates in order and toasts only the first failure: empty phone, empty password, empty
	 * confirmation, then a mismatch; registration starts only when all pass.
	 */
	@Override
	public void onClick(View v) {
		// 注册
		if (mpTv.getText().toString().length() == 0
				|| mpTv.getText().toString() == null
				|| "".equals(mpTv.getText().toString())) {

			Toast toast = Toast.makeText(this, "帐号格式不对", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		} else if (pwdTv.getText().toString() == null
				|| "".equals(pwdTv.getText().toString())) {

			Toast toast = Toast.makeText(this, "密码格式不对", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		} else if (pwd2Tv.getText().toString() == null
				|| "".equals(pwd2Tv.getText().toString())) {
			Toast toast = Toast.makeText(this, "确认密码格式不对",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		} else if (!pwdTv.getText().toString().equals(pwd2Tv.getText().toString())) {
			Toast toast = Toast.makeText(this, "确认密码和密码不一致",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		} else {

			// Kept in a field so regHandler can dismiss it on the main thread.
			progressDialog = ProgressDialog.show(this, "道宽代驾", "正在处理中，请稍后....",
					true);
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {
					// The field texts are read and reg is called on this worker thread; with no
					// city picked, cityName is null and cityId 0.
					CustomerService userDao = new CustomerService();
					String u = mpTv.getText().toString();
					String p = pwdTv.getText().toString();
					UserPO po = userDao.reg(u, p, cityName, cityId);
					if (po != null) {

						user = po;
						if (po.getCode() == 1) {

							regHandler.sendEmptyMessage(1);

						} else if (po.getCode() == 7) {

							regHandler.sendEmptyMessage(7);
						} else {
							// 其他返回码按注册失败处理，关闭进度框
							regHandler.sendEmptyMessage(2);
						}
					} else {

						regHandler.sendEmptyMessage(2);
					}
				}
			}.start();

		}
	}

	/**
	 * Stores the display's scale factor in density, for example 2.0 on an xhdpi screen.
	 */
	private void getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}
}
