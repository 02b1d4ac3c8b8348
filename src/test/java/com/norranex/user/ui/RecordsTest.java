/*
 * Checks the order, served-order, recharge and transaction screens against data created through
 * the service classes. Detail screens are opened with an id extra and waited on until the
 * driver-count label is filled. List screens are opened while the server's lock is held, so the
 * first page can be caught in flight. Rows are read after a forced tall layout, which also fires
 * the list's scroll callback and so can start the next page; settle waits for that load's dialog
 * to close.
 */
package com.norranex.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norranex.net.MyOrderService;
import com.norranex.net.OrderService;
import com.norranex.net.UnionPayDao;
import com.norranex.po.Order;
import com.norranex.server.StandInServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends AppTestBase {
	/**
	 * The sample phone, which already has served orders on the server.
	 */
	static final String MP = StandInServer.SAMPLE_MP;

	@Before
	public void signIn() {
		// Sets both mp and u to the sample phone before each test.
		RuntimeEnvironment.getApplication().getSharedPreferences("norranex_user_info", 0).edit()
				.putString("mp", MP).putString("u", MP).commit();
	}

	@Test
	public void myOrdersListFirstPageAndTapOpensDetail() {
		// book returns the id of the newest order, the one it just saved.
		long id = book("起点", "2030-01-02 08:30:00");
		MyOrderListUI a = open(MyOrderListUI.class, null);
		Map first = orders(false).get(0);
		ListView lv = layout(a);
		// The first page holds at most 10 rows, footer not counted.
		assertEquals(Math.min(10, orders(false).size()), lv.getCount() - lv.getFooterViewsCount());
		View row = lv.getChildAt(0);
		assertEquals("起点", text(row, R.id.startAddrTv));
		// The arrival time is shown to the minute, and the add time as its first 16 characters.
		assertEquals("2030-01-02 08:30", text(row, R.id.arriveTimeTv));
		assertEquals(((String) first.get("add_time")).substring(0, 16), text(row, R.id.addTimeTv));
		assertEquals("", text(row, R.id.driverNameTv));
		// Layout is redone on each poll until every served row shows its avatar.
		waitUntil(() -> avatarsShown(layout(a)));
		lv.performItemClick(row, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyOrderDetailUI.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getLongExtra("id", 0));
	}

	@Test
	public void orderDetailShowsOrderAndDialsTheServedDriverAfterConfirming() {
		// A new order has no driver, so the dial view stays hidden; a served order shows the
		// driver's number and dials it once confirmed.
		Activity d = open(MyOrderDetailUI.class, book("起点", "2030-01-02 08:30:00"));
		assertEquals("起点", text(d, R.id.startLocationTv));
		assertEquals("终点", text(d, R.id.endAddrTv));
		assertEquals("2位司机", text(d, R.id.drivernumTv));
		assertEquals(View.INVISIBLE, d.findViewById(R.id.mpTv2).getVisibility());

		Map served = orders(true).get(0);
		d = open(MyOrderDetailUI.class, (Long) served.get("id"));
		assertEquals(served.get("mp"), text(d, R.id.mpTv));
		View dial = d.findViewById(R.id.mpTv2);
		assertEquals(View.VISIBLE, dial.getVisibility());
		dial.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:" + served.get("mp"), call.getDataString());
	}

	@Test
	public void serviceOrdersListOnlyServedOrdersAndOpenServiceOrderDetail() {
		book("起点", "2030-01-02 08:30:00");
		MyServiceOrderListUI a = open(MyServiceOrderListUI.class, null);
		List<Map> served = orders(true);
		ListView lv = layout(a);
		// Only served orders are listed, each with a driver name, in server order.
		assertEquals(served.size(), lv.getCount() - lv.getFooterViewsCount());
		for (int i = 0; i < served.size(); i++) {
			assertFalse(text(lv.getChildAt(i), R.id.driverNameTv).isEmpty());
			assertEquals(served.get(i).get("start_addr"), text(lv.getChildAt(i), R.id.startAddrTv));
		}
		waitUntil(() -> avatarsShown(layout(a)));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyServiceOrderDetailUI.class.getName(), next.getComponent().getClassName());
		assertEquals(served.get(0).get("id"), next.getLongExtra("id", 0));
	}

	@Test
	public void serviceOrderAndRechargeDetailsShowTheOrderOfTheirId() {
		Map served = orders(true).get(0);
		Activity d = open(MyServiceOrderDetailUI.class, (Long) served.get("id"));
		assertEquals(served.get("start_addr"), text(d, R.id.startLocationTv));
		assertEquals(served.get("mp"), text(d, R.id.mpTv));
		assertEquals(View.VISIBLE, d.findViewById(R.id.mpTv2).getVisibility());

		// RechargeDetailUI is opened with an order id and shows the full arrival time with
		// seconds.
		d = open(RechargeDetailUI.class, book("起点", "2030-01-02 08:30:00"));
		assertEquals("起点", text(d, R.id.startLocationTv));
		assertEquals("终点", text(d, R.id.endAddrTv));
		assertEquals("2030-01-02 08:30:00", text(d, R.id.arriveTimeTv));
		assertEquals("2位司机", text(d, R.id.drivernumTv));
	}

	@Test
	public void rechargeAndTransactionListsShowAmountsInYuan() {
		// 0000 marks an accepted payment; the row shows the amount, channel and balance in yuan
		// with two decimals.
		assertEquals("0000", new UnionPayDao().post(MP, "50", "900001", "20300102083000"));
		View row = layout(open(RechargeUI.class, null)).getChildAt(0);
		assertEquals("￥50.00", text(row, R.id.endLocationTv));
		assertEquals("银联", text(row, R.id.driverNameTv));
		assertEquals("￥158.00", text(row, R.id.balanceTv));
		String time = text(row, R.id.addTimeTv);

		ListView log = layout(open(TransactionLogUI.class, null));
		row = log.getChildAt(0);
		assertEquals("￥50.00", text(row, R.id.endLocationTv));
		// The log row's time is the recharge time cut to minutes, and the next row is a balance
		// payment.
		assertEquals(time.substring(0, 16), text(row, R.id.addTimeTv));
		assertEquals("银联", text(row, R.id.driverNameTv));
		assertEquals("余额支付", text(log.getChildAt(1), R.id.driverNameTv));
	}

	@Test
	public void nextPageLoadsAtTheEndWhileMoreExistAndStopsAfterTheLast() {
		while (count() < 25) book("起点", "2030-01-02 08:30:00");
		assertEquals(25, scrollUntilAllShown(open(MyOrderListUI.class, null)));

		// "9" + i gives 21 distinct payment order ids.
		for (int i = 0; i < 21; i++) new UnionPayDao().post(MP, "1", "9" + i, "20300102083000");
		assertEquals(25, scrollUntilAllShown(open(TransactionLogUI.class, null)));
	}

	/** Scrolls to the end until no more rows come. */
	private int scrollUntilAllShown(Activity a) {
		// -1 keeps the first pass from matching; the loop stops when a layout adds no rows.
		for (int shown = -1;;) {
			int now = scrollToEnd(a);
			if (now == shown) return now;
			shown = now;
		}
	}

	private long book(String start, String time) {
		Order o = new Order();
		o.setStartAddr(start);
		o.setEndAddr("终点");
		o.setDriverNum(2);
		o.setMp(MP);
		o.setSubscribe(time);
		// saveOrder answers "1" on success.
		assertEquals("1", OrderService.saveOrder(o));
		return (Long) orders(false).get(0).get("id");
	}

	private List<Map> orders(boolean served) {
		// Both service maps hold their rows under "list".
		return (List<Map>) (served ? MyOrderService.findMyServiceOrderList(1, MP) : MyOrderService.findOrderList(1, MP)).get("list");
	}

	private int count() {
		return (Integer) MyOrderService.findOrderList(1, MP).get("size");
	}

	private <T extends Activity> T open(Class<T> c, Long id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		// A null id means a list screen; with an id, wait until the detail screen has filled its
		// driver count.
		if (id != null) i.putExtra("id", id.longValue());
		if (id == null) return openList(c, i);
		T a = Robolectric.buildActivity(c, i).setup().get();
		waitUntil(() -> text(a, R.id.drivernumTv).endsWith("位司机"));
		return a;
	}

	/**
	 * Opens a paged list while the server, which answers under its own lock, holds the first page
	 * back. Once the page is queued to the main thread, and until it is handled there, the
	 * ListView's rows must not have changed; when it is, the loading row is gone.
	 */
	private <T extends Activity> T openList(Class<T> c, Intent i) {
		T a;
		// The server can't answer while the lock is held, so the first page stays in flight
		// through setup and idle.
		synchronized (server) {
			a = Robolectric.buildActivity(c, i).setup().get();
			idle();
		}
		ListView lv = a.findViewById(android.R.id.list);
		// Row count before the page is handled on the main thread.
		int rows = lv.getAdapter().getCount();
		// Spins while the main looper has nothing queued, for up to 10 seconds; the queued page
		// ends the idle state.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
				&& System.currentTimeMillis() < end;) Thread.yield();
		// The page is queued but not yet run, so the adapter must not have changed.
		assertEquals(rows, lv.getAdapter().getCount());
		settle();
		assertEquals(0, lv.getFooterViewsCount());
		return a;
	}

	/** Waits while a page load's progress dialog shows. */
	private void settle() {
		waitUntil(() -> {
			// No dialog at all also counts as settled.
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
	}

	/** Lays the whole list out, as the ListView does, which calls the screen's onScroll. */
	private ListView layout(Activity a) {
		ListView lv = a.findViewById(android.R.id.list);
		// Laying out calls the screen's onScroll, which may start loading the next page.
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 8000);
		return lv;
	}

	private int scrollToEnd(Activity a) {
		ListView lv = layout(a);
		settle();
		// Once a load has finished, the loading footer must be gone.
		assertEquals(0, lv.getFooterViewsCount());
		return lv.getCount();
	}

	/** Rows of served orders (a driver's number shown) show the driver's avatar once loaded. */
	private static boolean avatarsShown(ListView lv) {
		// Footer rows are skipped; a row with a driver name but no drawable still has its avatar
		// loading.
		for (int i = 0; i < lv.getChildCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getChildAt(i);
			if (!text(row, R.id.driverNameTv).isEmpty() && ((ImageView) row.findViewById(R.id.companyImgView)).getDrawable() == null)
				return false;
		}
		return true;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
