/*
 * Robolectric tests of the payment demo. The pay button builds a signing source string and a
 * request XML from the static fields of Ralmelix_Pay_Info, logs both, and starts
 * RalmelixPayActivity for a result with the XML as an extra. The plugin is built from that very
 * intent; it finishes during create and replies with XML whose response code is unpaid. That
 * reply, and then a cancel with no data, are fed back to the demo to check that each is logged.
 * CreateOriginal and XmlDefinition take a field count and keep only that many leading fields.
 */
package com.ralmelix.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norranex.user.ui.R;
import com.ralmelix.pay.help.CreateOriginal;
import com.ralmelix.pay.info.Ralmelix_Pay_Info;
import com.ralmelix.pay.info.XmlDefinition;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RalmelixPayDemoTest {

	private static boolean logged(String msg) {
		// Only exact whole messages under the payment tag match, so expected strings must repeat
		// every newline and separator.
		return ShadowLog.getLogsForTag(Ralmelix_Pay_Info.tag).stream().anyMatch(l -> l.msg.equals(msg));
	}

	@Test
	public void payButtonHandsRequestToPluginWhichAnswersUnpaid() throws Exception {
		// The static fields are set before the activity starts, because the logged request is
		// expected to contain these very values.
		Ralmelix_Pay_Info.merchantOrderId = "U2024010112000057";
		Ralmelix_Pay_Info.merchantOrderTime = "20240101120000";
		Ralmelix_Pay_Info.xmlSign = "a1b2";
		Ralmelix_Pay_DemoActivity demo = Robolectric.setupActivity(Ralmelix_Pay_DemoActivity.class);
		demo.findViewById(R.id.LanchPayBtn).performClick();

		assertTrue(logged("这是订单验证的3位原串===\n"
				+ "merchantId=YOUR_MERCHANT_ID&merchantOrderId=U2024010112000057&merchantOrderTime=20240101120000"));
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><upomp application=\"LanchPay.Req\">"
				+ "<merchantId>YOUR_MERCHANT_ID</merchantId><merchantOrderId>U2024010112000057</merchantOrderId>"
				+ "<merchantOrderTime>20240101120000</merchantOrderTime><sign>a1b2</sign></upomp>";
		assertTrue(logged("这是订单验证报文===\n" + xml));
		// The request is started for a result, so it is read from the for-result queue; its XML
		// extra must equal the logged message.
		Intent request = shadowOf(demo).getNextStartedActivityForResult().intent;
		assertEquals(RalmelixPayActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(xml, request.getStringExtra("xml"));

		RalmelixPayActivity plugin = Robolectric.buildActivity(RalmelixPayActivity.class, request).create().get();
		ShadowActivity pluginShadow = shadowOf(plugin);
		// The plugin finishes within create, so its result code and reply are already set without
		// resuming it.
		assertTrue(plugin.isFinishing());
		Intent reply = pluginShadow.getResultIntent();
		// The reply's XML comes back as a byte array extra and is decoded as UTF-8.
		String replyXml = new String(reply.getByteArrayExtra("xml"), StandardCharsets.UTF_8);
		assertTrue(replyXml.contains("<respCode>unpaid</respCode>"));
		// No 0000 success code may appear anywhere in the reply.
		assertFalse(replyXml.contains("0000"));

		shadowOf(demo).receiveResult(request, pluginShadow.getResultCode(), reply);
		assertTrue(logged("这是支付成功后，回调返回的报文，需自行解析" + replyXml));
		// A cancel with null data takes the demo's other branch, which logs data is null.
		shadowOf(demo).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(logged("data is null"));
	}

	@Test
	public void fewerFieldsKeepOnlyTheFirstOnes() {
		Ralmelix_Pay_Info.merchantOrderId = "U1";
		// Count 1 keeps only merchantId; count 2 appends merchantOrderId after an ampersand.
		assertEquals("merchantId=YOUR_MERCHANT_ID", CreateOriginal.CreateOriginal_Sign(1));
		assertEquals("merchantId=YOUR_MERCHANT_ID&merchantOrderId=U1", CreateOriginal.CreateOriginal_Sign(2));
		String xml = XmlDefinition.ReturnXml("s", 1);
		// With count 1 the XML goes straight from merchantId to the sign element.
		assertTrue(xml.contains("<merchantId>YOUR_MERCHANT_ID</merchantId><sign>s</sign>"));
		assertFalse(xml.contains("merchantOrderId"));
	}
}
