/*
 * Runs a top-up screen: the user picks an amount in a separate activity, and the pay button checks
 * it, builds a timestamped order ID and signing string in static fields of Ralmelix_Pay_Info, then
 * starts a background thread that fetches a signature and posts the order. That thread hands off
 * to returnXmlSignHandler, which on the main thread rebuilds the signing string, wraps the
 * signature into launch XML and starts the payment. The back key asks before closing the whole
 * app, and each resume locks the screen to portrait. Users without a stored positive uid are sent
 * to LoginUI instead.
 */
package com.norranex.user.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.UnionPayDao;
import com.ralmelix.pay.activity.Star_Ralmelix_Pay;
import com.ralmelix.pay.help.CreateOriginal;
import com.ralmelix.pay.info.Ralmelix_Pay_Info;
import com.ralmelix.pay.info.XmlDefinition;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayUI extends CommonActivity {

	RadioButton alipayID = null;
	RadioButton unionpayID = null;
	/**
	 * Set to 2 when the union pay row or button is tapped; it stays 0 until then, even though that
	 * button starts out checked.
	 */
	private int payFlag;
	private TextView moneyValTv;
	ProgressDialog progressDialog;
	/**
	 * Filled by the background thread with the result of UnionPayDao.post.
	 */
	String respCode;

	/**
	 * Returns false for every key and never calls super.onKeyDown, so the confirm dialog is the
	 * only back-key handling here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(PayUI.this).setTitle("星程出行").setMessage("是否退出星程出行？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Closes every activity registered through addActivity, including this
							// one.
							NorraNexApplication.getInstance().exit();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on the result code, not the request code, and copies the returned moneyVal extra
		// into the amount field.
		if (resultCode == 30) {
			String moneyVal = data.getExtras().getString("moneyVal");
			moneyValTv.setText(moneyVal);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_ui);

		// Back and login buttons are hidden because this screen is reached without a back target
		// or login prompt.
		findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);

		moneyValTv = (TextView) findViewById(R.id.moneyValTv);
		moneyValTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current amount is passed along so the picker can start from it; the reply
				// comes back through onActivityResult.
				Intent bintent = new Intent(PayUI.this, PayMoneyValUI.class);
				bintent.putExtra("moneyVal", moneyValTv.getText().toString());
				startActivityForResult(bintent, 30);
			}
		});

		textViewTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		textViewTitle.setText("在线充值");

		TextView loginBtn = (TextView) findViewById(R.id.loginBtn);
		loginBtn.setVisibility(View.INVISIBLE);

		bottomMenuOnClick();

		unionpayID = (RadioButton) findViewById(R.id.unionpayID);
		unionpayID.setChecked(true);

		unionpayID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payFlag = 2;
				unionpayID.setChecked(true);
			}
		});

		LinearLayout unionpayLL = (LinearLayout) findViewById(R.id.unionpayLL);

		unionpayLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payFlag = 2;
				unionpayID.setChecked(true);
			}
		});

		TextView save_btn = (TextView) findViewById(R.id.save_btn);

		save_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences("norranex_user_info", MODE_PRIVATE);
				// A uid of 0 or less counts as not logged in and opens LoginUI instead of paying.
				Long uid = preferences.getLong("uid", 0);
				if (uid > 0) {

					try {

						String s = moneyValTv.getText().toString();
						if (s == null || s.length() == 0)
							Toast.makeText(PayUI.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
						else {
							try {
								// Surrounding spaces are dropped first, so " 12.5 " passes as
								// 12.5, while "0.00" parses to 0.0 and is rejected below.
								double moneyDouble = Double.parseDouble(s.trim());
								if (moneyDouble == 0.0f) {
									Toast.makeText(PayUI.this, "充值金额必须大于0元", Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (Exception e) {
								Toast.makeText(PayUI.this, "您输入的充值金额格式错误", Toast.LENGTH_SHORT).show();
								return;
							}

							progressDialog = ProgressDialog.show(PayUI.this, "星程出行", "数据获取中,请稍候....", true);
							progressDialog.show();

							Date now = new Date();
							// Produces a 14-digit stamp to the second, which doubles as
							// merchantOrderTime and the body of the order ID.
							DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
							String nowNo = df.format(now);

							String merchantOrderTime = nowNo;
							// The static order time and ID must be set before the thread starts,
							// because the thread reads them back from Ralmelix_Pay_Info.
							Ralmelix_Pay_Info.merchantOrderTime = merchantOrderTime;
							// order id: "U" + timestamp + random number between 10 and 109
							int c = (int) (Math.random() * 100) + 10;
							nowNo += c;

							// With a suffix of 57 the ID is "U" plus 16 digits; a suffix of 100 to
							// 109 makes it one digit longer.
							String orderID = "U" + nowNo;

							Ralmelix_Pay_Info.merchantOrderId = orderID;
							// This first signing string only feeds getxmlSign in the thread; the
							// handler later overwrites it.
							Ralmelix_Pay_Info.originalsign = "merchantId=YOUR_MERCHANT_ID"
									+ "&merchantOrderId="
									+ orderID
									+ "&merchantOrderTime=" + merchantOrderTime;
							new Thread() {
								public void run() {

									// Runs off the main thread because getxmlSign and post are
									// blocking calls, then signals the handler with message 1.
									UnionPayDao dao = new UnionPayDao();
									xmlSign = dao.getxmlSign(Ralmelix_Pay_Info.originalsign);
									SharedPreferences preferences = getSharedPreferences("norranex_user_info", MODE_PRIVATE);
									String u = preferences.getString("u", "");
									respCode = dao.post(u, moneyValTv.getText().toString(), Ralmelix_Pay_Info.merchantOrderId, Ralmelix_Pay_Info.merchantOrderTime);
									returnXmlSignHandler.sendEmptyMessage(1);
								}
							}.start();
						}
					} catch (Exception e) {
						// Any failure while preparing the order is only logged; the progress
						// dialog may already be showing.
						Log.d(Ralmelix_Pay_Info.tag, "Exception is " + e);
					}
				} else {
					Intent mainIntent = new Intent(PayUI.this, LoginUI.class);
					PayUI.this.startActivity(mainIntent);
				}
			}
		});

		NorraNexApplication.getInstance().addActivity(this);
	}

	String xmlSign;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the dialog and start
	 * the payment UI.
	 */
	Handler returnXmlSignHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				progressDialog.dismiss();
				Ralmelix_Pay_Info.xmlSign = xmlSign;
				// Replaces the merchant signing string with one built by CreateOriginal for mode
				// 3, read after xmlSign is stored.
				Ralmelix_Pay_Info.originalsign = CreateOriginal.CreateOriginal_Sign(3);
				Log.d(Ralmelix_Pay_Info.tag, "这是订单验证的3位原串===\n" + Ralmelix_Pay_Info.originalsign);
				// The stored signature is wrapped into the launch XML for mode 3, which
				// start_ralmelix_pay receives as its order payload.
				String LanchPay = XmlDefinition.ReturnXml(Ralmelix_Pay_Info.xmlSign, 3);
				System.out.println(LanchPay);
				star = new Star_Ralmelix_Pay();
				star.start_ralmelix_pay(PayUI.this, LanchPay);
			}
		}
	};
	Star_Ralmelix_Pay star;

	/**
	 * Binds the inherited bottom-menu views to the inherited listeners and sets their icons; the
	 * fourth keeps the image from the layout.
	 */
	private void bottomMenuOnClick() {
		imageViewIndex = (ImageView) findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
		imageViewIndex.setImageResource(R.drawable.menu1);

		imageViewType = (ImageView) findViewById(R.id.menu_brand_img);
		imageViewType.setOnClickListener(viewType);
		imageViewType.setImageResource(R.drawable.menu2);

		imageViewShopping = (ImageView) findViewById(R.id.menu_shopping_cart_img);
		imageViewShopping.setOnClickListener(viewShopping);
		imageViewShopping.setImageResource(R.drawable.menu3);

		imageViewMyLetao = (ImageView) findViewById(R.id.menu_my_letao_img);
		// No image is set here, unlike the other four menu entries.
		imageViewMyLetao.setOnClickListener(viewMyLetao);

		imageViewMore = (ImageView) findViewById(R.id.menu_more_img);
		imageViewMore.setOnClickListener(viewMore);
		imageViewMore.setImageResource(R.drawable.menu5);
	}
}
