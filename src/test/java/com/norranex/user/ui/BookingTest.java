/*
 * Drives the booking flow through Robolectric against the local test server: SMS phone
 * verification, filling the form through its child pickers, saving an order, a refused save,
 * arrival-time labels and a failed location lookup. Child screens are built from the intent BookUI
 * started, and their results are fed back with receiveResult, so each test covers both sides of
 * the handoff. Preferences seeded before BookUI starts decide whether it asks for verification and
 * what start location it shows.
 */
package com.norranex.user.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;
import com.norranex.net.MyOrderService;
import com.norranex.net.SmsService;
import com.norranex.server.StandInServer;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTestBase {
	/**
	 * An 11-digit number that passes the phone check; dropping its last digit gives the rejected
	 * 10-digit case.
	 */
	static final String MP = "13912345678";

	/**
	 * Writes key/value pairs in order into the named preference file; kv needs an even length or
	 * the last key throws. commit writes at once, so a screen built afterwards sees the values.
	 */
	static void prefs(String name, String... kv) {
		android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
				.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < kv.length; i += 2) e.putString(kv[i], kv[i + 1]);
		e.commit();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view that opens a child screen, drives it with act, and hands its result back. */
	static <T extends Activity> T pick(BookUI book, int id, Class<T> child, java.util.function.Consumer<T> act) {
		book.findViewById(id).performClick();
		// Takes the pending startActivityForResult so the same intent can carry the result back
		// under its request code.
		IntentForResult started = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(child.getName(), started.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(child, started.intent).setup().get();
		act.accept(screen);
		// The child must have called finish, or BookUI would never get its result.
		assertTrue(screen.isFinishing());
		// receiveResult finds the request code by the started intent, so BookUI's onActivityResult
		// sees the code it asked with.
		shadowOf(book).receiveResult(started.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		return screen;
	}

	@Test
	public void smsCheckStoresPhoneAndShowsItInBooking() {
		// No stored phone, so BookUI opens SmsValidateUI for a result straight away, with request
		// code 1.
		BookUI book = Robolectric.buildActivity(BookUI.class).setup().get();
		IntentForResult started = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(SmsValidateUI.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);

		SmsValidateUI sms = Robolectric.buildActivity(SmsValidateUI.class, started.intent).setup().get();
		TextView mpTx = sms.findViewById(R.id.mpTx), inputCode = sms.findViewById(R.id.inputCode);
		View send = sms.findViewById(R.id.sendCodeBtn), validate = sms.findViewById(R.id.validate_button);
		// An empty number and a 10-digit number are both refused with a toast, and the validate
		// button stays hidden.
		send.performClick();
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		mpTx.setText("1391234567");
		send.performClick();
		assertEquals("您输入的手机号码有误，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, validate.getVisibility());

		mpTx.setText(MP);
		send.performClick();
		// The code is sent from a worker thread; waiting until the server has recorded one shows
		// the request reached it.
		waitUntil(() -> server.lastSmsCode(MP) != null);
		assertFalse(send.isEnabled());
		assertEquals(View.VISIBLE, sms.findViewById(R.id.showSecBtn).getVisibility());
		assertEquals(View.VISIBLE, inputCode.getVisibility());

		// A wrong code only toasts, and no phone is stored.
		inputCode.setText("1234567");
		validate.performClick();
		waitUntil(() -> "验证码输入有误,请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(sms.getSharedPreferences("norranex_user_info", Context.MODE_PRIVATE).getString("mp", null));
		// The server checks the code: a phone can't be marked checked without the one it sent.
		assertEquals("0", SmsService.updateMpStatus(MP, "1234567"));
		inputCode.setText(server.lastSmsCode(MP));
		validate.performClick();
		waitUntil(sms::isFinishing);
		assertEquals(MP, sms.getSharedPreferences("norranex_user_info", Context.MODE_PRIVATE).getString("mp", null));
		assertTrue(sms.isFinishing());
		// Feeding result code 8 back to BookUI puts the verified phone into its phone field.
		assertEquals(8, shadowOf(sms).getResultCode());

		shadowOf(book).receiveResult(started.intent, 8, shadowOf(sms).getResultIntent());
		assertEquals(MP, text(book, R.id.mpTv));
	}

	@Test
	public void bookingFillsFormAndSavesOrder() {
		// With a stored phone and location, BookUI skips verification; idle runs its posted
		// location lookup, which fills the start field with coordinates.
		prefs("norranex_user_info", "mp", MP);
		prefs("loc", "longitude", String.valueOf(StandInServer.CENTER_LONGITUDE),
				"latitude", String.valueOf(StandInServer.CENTER_LATITUDE));
		BookUI book = Robolectric.buildActivity(BookUI.class).setup().get();
		assertNull(shadowOf(book).getNextStartedActivityForResult());
		assertEquals(MP, text(book, R.id.mpTv));
		idle();
		assertTrue(text(book, R.id.startLocationTv).contains("116.404"));

		pick(book, R.id.startLocationTv, BookStartLocation.class, s -> {
			((TextView) s.findViewById(R.id.startLocationET)).setText("王府井");
			s.findViewById(R.id.ok_btn).performClick();
		});
		pick(book, R.id.endAddrTv, BookEndLocation.class, s -> {
			((TextView) s.findViewById(R.id.startLocationET)).setText("首都机场");
			s.findViewById(R.id.ok_btn).performClick();
		});
		// The expected arrival time is now plus 120 minutes, computed before and after the pick,
		// so a minute boundary crossed in between still matches one of them.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar due = Calendar.getInstance();
		due.add(Calendar.MINUTE, 120);
		String early = f.format(due.getTime());
		pick(book, R.id.arriveTimeTv, BookSelectArriveTimeUI.class,
				s -> ((UITableView) s.findViewById(R.id.tableView)).getChildAt(4).performClick());
		due = Calendar.getInstance();
		due.add(Calendar.MINUTE, 120);
		String late = f.format(due.getTime());
		pick(book, R.id.drivernumTv, BookSelectDriverNumUI.class,
				s -> ((UITableView) s.findViewById(R.id.tableView)).getChildAt(2).performClick());
		assertEquals("王府井", text(book, R.id.startLocationTv));
		assertEquals("首都机场", text(book, R.id.endAddrTv));
		assertEquals("2个小时内", text(book, R.id.arriveTimeTv));
		assertEquals("3位司机", text(book, R.id.drivernumTv));

		// A successful save clears every field, the phone included, and each test's new server
		// makes this the only order for the phone.
		book.findViewById(R.id.save_order_btn).performClick();
		waitUntil(() -> "预约成功，客服马上为您处理！".equals(ShadowToast.getTextOfLatestToast()));
		for (int id : new int[] { R.id.startLocationTv, R.id.endAddrTv, R.id.arriveTimeTv, R.id.drivernumTv, R.id.mpTv })
			assertEquals("", text(book, id));
		Map orders = MyOrderService.findOrderList(1, MP);
		assertEquals(1, orders.get("size"));
		Map order = (Map) ((List) orders.get("list")).get(0);
		assertEquals("王府井", order.get("start_addr"));
		assertTrue(Arrays.asList(early, late).contains(order.get("arrive_time")));
	}

	@Test
	public void refusedBookingToastsAndKeepsTheForm() {
		// Location only, no phone: the save gives the failure toast and the start field keeps its
		// text.
		prefs("loc", "longitude", String.valueOf(StandInServer.CENTER_LONGITUDE),
				"latitude", String.valueOf(StandInServer.CENTER_LATITUDE));
		BookUI book = Robolectric.buildActivity(BookUI.class).setup().get();
		idle();
		String start = text(book, R.id.startLocationTv);
		book.findViewById(R.id.save_order_btn).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("预约失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertEquals(start, text(book, R.id.startLocationTv));
	}

	@Test
	public void arrivalTimeLabelsFollowIndexAndOutOfRangeClearsIt() {
		prefs("norranex_user_info", "mp", MP);
		BookUI book = Robolectric.buildActivity(BookUI.class).setup().get();
		// Only the picker's intent is used; results come back with code 9 and an arriveTimeIndex
		// extra. Indexes 0 and 9 give the first and last labels, and 10 is past the list and
		// clears the field.
		book.findViewById(R.id.arriveTimeTv).performClick();
		Intent picker = shadowOf(book).getNextStartedActivityForResult().intent;
		String[][] cases = { { "0", "30分钟内" }, { "9", "24小时内" }, { "10", "" } };
		for (String[] c : cases) {
			shadowOf(book).receiveResult(picker, 9,
					new Intent().putExtra("arriveTimeIndex", Integer.parseInt(c[0])));
			assertEquals(c[1], text(book, R.id.arriveTimeTv));
		}
	}

	@Test
	public void unknownPlaceToastsAndCancelledEndAddressKeepsForm() {
		prefs("norranex_user_info", "mp", MP);
		BookUI book = Robolectric.buildActivity(BookUI.class).setup().get();
		// No stored location, so the lookup toasts an error number and the start field stays
		// empty.
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("错误号："));
		assertEquals("", text(book, R.id.startLocationTv));
		BookEndLocation end = pick(book, R.id.endAddrTv, BookEndLocation.class, s -> {
			((TextView) s.findViewById(R.id.startLocationET)).setText("首都机场");
			// Cancel gives RESULT_CANCELED, and the end field stays empty.
			s.findViewById(R.id.cancel_address_button).performClick();
		});
		assertEquals(Activity.RESULT_CANCELED, shadowOf(end).getResultCode());
		assertEquals("", text(book, R.id.endAddrTv));
	}
}
