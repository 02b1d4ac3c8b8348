// Stand-in for the Ralmelix payment plugin's payment screen (a billing service, not rebuilt): it
// takes no payment and finishes at once, replying with the extra "xml", the UTF-8 bytes of a
// reply XML whose respCode is "unpaid". It never reports a payment.
package com.ralmelix.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public class RalmelixPayActivity extends Activity {

	static final String UNPAID_REPLY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<upomp application=\"LanchPay.Rsp\"><respCode>unpaid</respCode><respDesc>未支付</respDesc></upomp>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent reply = new Intent();
		reply.putExtra("xml", UNPAID_REPLY.getBytes(StandardCharsets.UTF_8));
		setResult(RESULT_OK, reply);
		finish();
	}
}
