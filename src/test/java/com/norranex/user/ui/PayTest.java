/*
 * Runs PayUI's top-up. Without a login the save button opens LoginUI. With one, an amount chosen
 * in PayMoneyValUI is saved, the order is signed through the server, and the payment plugin is
 * started with the request XML. Invalid amounts only toast.
 */
package com.norranex.user.ui;

import static com.norranex.server.StandInServer.SAMPLE_MP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.norranex.net.RechargeService;
import com.norranex.net.TransactionLogDao;
import com.ralmelix.pay.info.Ralmelix_Pay_Info;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTestBase {

	/**
	 * Stores the user name and id that PayUI reads as a login.
	 */
	private void logIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("norranex_user_info", Context.MODE_PRIVATE).edit()
				.putString("u", SAMPLE_MP).putLong("uid", 1).commit();
	}

	/** Types val into PayMoneyValUI, presses OK, hands the result back; gives the prefilled text. */
	private String amount(PayUI pay, String val) {
		pay.findViewById(R.id.moneyValTv).performClick();
		Intent req = shadowOf(pay).getNextStartedActivity();
		PayMoneyValUI entry = Robolectric.buildActivity(PayMoneyValUI.class, req).setup().get();
		EditText et = (EditText) entry.findViewById(R.id.moneyValEt);
		// The prefilled text is the amount PayUI passed in, which is the last one chosen.
		String prefilled = et.getText().toString();
		et.setText(val);
		entry.findViewById(R.id.ok_btn).performClick();
		shadowOf(pay).receiveResult(req, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		return prefilled;
	}

	@SuppressWarnings("unchecked")
	private double newestMoney(Map<String, Object> page) {
		// Money is stored as a string; entry 0 of the list is taken as the newest.
		return Double.parseDouble((String) ((List<Map<String, Object>>) page.get("list")).get(0).get("money"));
	}

	@Test
	public void rechargesThroughPlugin() {
		PayUI pay = Robolectric.setupActivity(PayUI.class);
		pay.findViewById(R.id.save_btn).performClick();
		assertEquals(LoginUI.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

		logIn();
		amount(pay, "50");
		assertEquals("50", ((TextView) pay.findViewById(R.id.moneyValTv)).getText().toString());
		int before = (Integer) RechargeService.findOrderList(1, SAMPLE_MP).get("size");
		pay.findViewById(R.id.save_btn).performClick();
		// Signing happens off the main thread, so wait until the plugin's intent is queued.
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);

		Intent plugin = shadowOf(pay).getNextStartedActivity();
		assertEquals("com.ralmelix.pay.activity.RalmelixPayActivity", plugin.getComponent().getClassName());
		// The returned signature is 64 lowercase hex digits and appears in the XML; the signed
		// string is the three fields in order.
		assertTrue(Ralmelix_Pay_Info.xmlSign.matches("[0-9a-f]{64}"));
		assertTrue(plugin.getStringExtra("xml").contains("<sign>" + Ralmelix_Pay_Info.xmlSign + "</sign>"));
		assertEquals("merchantId=YOUR_MERCHANT_ID&merchantOrderId=" + Ralmelix_Pay_Info.merchantOrderId
				+ "&merchantOrderTime=" + Ralmelix_Pay_Info.merchantOrderTime, Ralmelix_Pay_Info.originalsign);
		Map<String, Object> recharges = RechargeService.findOrderList(1, SAMPLE_MP);
		// One more recharge record, and both the recharge list and the transaction log show 50
		// first.
		assertEquals(before + 1, recharges.get("size"));
		assertEquals(50, newestMoney(recharges), 0);
		assertEquals(50, newestMoney(TransactionLogDao.findMyLogList(1, SAMPLE_MP)), 0);

		// Back asks for confirmation before exit.
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否退出星程出行？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void amountChecksToast() {
		logIn();
		PayUI pay = Robolectric.setupActivity(PayUI.class);
		String shown = "";
		for (String[] c : new String[][] { { "", "请输入充值金额" }, { "0", "充值金额必须大于0元" }, { "abc", "您输入的充值金额格式错误" } }) {
			// Each pass expects the entry screen to be prefilled with the previous case's amount,
			// so shown trails c[0] by one case.
			assertEquals(shown, amount(pay, c[0]));
			shown = c[0];
			pay.findViewById(R.id.save_btn).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
	}
}
