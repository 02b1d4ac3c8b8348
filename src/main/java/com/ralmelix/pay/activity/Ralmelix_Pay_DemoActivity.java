/*
 * Starts a payment from one button and logs the reply. On click it first stores the string built
 * by CreateOriginal.CreateOriginal_Sign(3) in the static Ralmelix_Pay_Info.originalsign, then
 * builds a request from Ralmelix_Pay_Info.xmlSign with XmlDefinition.ReturnXml and passes it, with
 * this activity, to Star_Ralmelix_Pay.start_ralmelix_pay. The reply arrives in onActivityResult as
 * UTF-8 bytes under the extra "xml".
 */
package com.ralmelix.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.norranex.user.ui.R;
import com.ralmelix.pay.help.CreateOriginal;
import com.ralmelix.pay.info.Ralmelix_Pay_Info;
import com.ralmelix.pay.info.XmlDefinition;

public class Ralmelix_Pay_DemoActivity extends Activity {
	Button LanchPay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// findViewById needs the layout, so the button is wired only after setContentView.
		Control_properties();
	}

	/**
	 * A new instance replaces this one on every click.
	 */
	Star_Ralmelix_Pay star;

	// 界面中的控件方法集中
	public void Control_properties() {
		LanchPay = (Button) findViewById(R.id.LanchPayBtn);

		LanchPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//启动银联支付铺助控件，要先进行申请签名铺助串
				try {

					// 建立申请报文所需的须签名原串
					Ralmelix_Pay_Info.originalsign = CreateOriginal.CreateOriginal_Sign(3);
					Log.d(Ralmelix_Pay_Info.tag, "这是订单验证的3位原串===\n" + Ralmelix_Pay_Info.originalsign);

					// 建立申请报文后的报文
					String LanchPay = XmlDefinition.ReturnXml(Ralmelix_Pay_Info.xmlSign, 3);
					Log.d(Ralmelix_Pay_Info.tag, "这是订单验证报文===\n" + LanchPay);

					star = new Star_Ralmelix_Pay();
					star.start_ralmelix_pay(Ralmelix_Pay_DemoActivity.this, LanchPay);

				} catch (Exception e) {
					// Any failure while building or sending is only logged, and no payment starts.
					Log.d(Ralmelix_Pay_Info.tag, "Exception is " + e);
				}

			}
		});
	}

	//此方法是支付成功后回调方法，即将支付结果返回给合作方的客户端程序
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//回调时，data为空则直接返回
		if (null == data) {
			Log.d(Ralmelix_Pay_Info.tag, "data is null");
		} else {
			byte[] xml = data.getExtras().getByteArray("xml");
			try {
				// A missing "xml" extra leaves xml null, and the exception from decoding it is
				// caught and logged below.
				String replyXml = new String(xml, "utf-8");
				Log.d(Ralmelix_Pay_Info.tag, "这是支付成功后，回调返回的报文，需自行解析" + replyXml);
			} catch (Exception e) {
				Log.d(Ralmelix_Pay_Info.tag, "Exception is " + e);
			}
		}

	}

}
