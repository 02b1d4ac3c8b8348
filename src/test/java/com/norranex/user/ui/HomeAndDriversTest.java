/*
 * Checks the home screen, the nearby-driver list, its distance labels and the driver detail screen
 * against the local test server. A shadowed last-known GPS fix seeds IndexUI, which stores the
 * coordinates and passes them on. NearByDriverUI loads ten drivers for that point. Its rows are
 * read only after a forced layout, since a ListView creates child views only when laid out.
 * Helpers render each row as name, status and band so the order and labels are compared in one
 * string.
 */
package com.norranex.user.ui;

import static com.norranex.server.StandInServer.CENTER_LATITUDE;
import static com.norranex.server.StandInServer.CENTER_LONGITUDE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norranex.po.Driver;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeAndDriversTest extends AppTestBase {

	@Test
	public void homeKeepsThePlaceOpensNearbyDriversAndAsksBeforeExit() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(CENTER_LONGITUDE);
		here.setLatitude(CENTER_LATITUDE);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		IndexUI home = Robolectric.setupActivity(IndexUI.class);
		// The stored preference strings are compared in three-decimal form, and the intent extras
		// to the exact doubles.
		assertEquals("116.404", app.getSharedPreferences("loc", 0).getString("longitude", null));
		assertEquals("39.915", app.getSharedPreferences("loc", 0).getString("latitude", null));

		home.findViewById(R.id.nearby_btn).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(NearByDriverUI.class.getName(), next.getComponent().getClassName());
		assertEquals(CENTER_LONGITUDE, next.getDoubleExtra("longitude", 0), 0);
		assertEquals(CENTER_LATITUDE, next.getDoubleExtra("latitude", 0), 0);

		// Back opens a confirmation dialog; only after its positive button and idle is the screen
		// finishing.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
	}

	@Test
	@Config(qualifiers = "h1200dp") // every row fits the window
	public void nearbyDriversNearestFirstThenTapPressAndPull() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), NearByDriverUI.class)
				.putExtra("longitude", CENTER_LONGITUDE).putExtra("latitude", CENTER_LATITUDE);
		NearByDriverUI ui = Robolectric.buildActivity(NearByDriverUI.class, start).setup().get();
		ListView lv = ui.findViewById(R.id.pull_to_refresh_listview);
		// Drivers arrive from a worker thread, so wait until all ten are in allList before laying
		// out.
		waitUntil(() -> ui.allList.size() == 10);
		layout(lv);
		// Nearest first; the header is child 0, so driver rows start at child 1.
		assertEquals("张建国 空闲 100米以内,李卫东 忙 100米以内,王志强 空闲 300米以内,赵明 空闲 500米以内,"
				+ "刘海波 忙 700米以内,陈立新 空闲 800米以内,杨光 空闲 1公里以内,周建华 忙 1.2公里以内,"
				+ "吴俊 空闲 1.8公里以内,孙德胜 空闲 2.6公里以内", rows(lv));
		// The first driver's rating is expected to select the five-star background.
		assertEquals(R.drawable.star5, shadowOf(lv.getChildAt(1).findViewById(R.id.starTv).getBackground()).getCreatedFromResId());
		ImageView avatar = lv.getChildAt(1).findViewById(R.id.companyImgView);
		// Avatars load asynchronously and replace default_avatar once done.
		waitUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar);

		// Position 3 counts the header, so it is the third driver, whose id 3 the detail test also
		// opens.
		lv.performItemClick(lv.getChildAt(3), 3, 3);
		Intent detail = shadowOf(ui).getNextStartedActivity();
		assertEquals(DriverDetailUI.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getLongExtra("driverId", 0));
		ui.findViewById(R.id.order_btn).performClick();
		assertEquals(MyOrderListUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());

		layout(lv);
		View pressed = lv.getChildAt(2);
		// A long press opens a choice dialog; its item 1 toasts " 删除" followed by the row's name.
		pressed.performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 1, 1);
		assertEquals(" 删除" + text(pressed, R.id.driverNameTv), ShadowToast.getTextOfLatestToast());

		// Robolectric's TabHost calls the listener even when the tab stays; a real one does not.
		TabHost tabs = ui.findViewById(R.id.customer_tabhost);
		// The screen's own listener is read from the shadow and wrapped so it runs only when the
		// tag changes; moving to tab 1 then opens IndexUI.
		TabHost.OnTabChangeListener app = ReflectionHelpers.getField(shadowOf(tabs), "listener");
		String[] shown = { "tab_1" };
		tabs.setOnTabChangedListener(tag -> {
			if (!tag.equals(shown[0])) {
				shown[0] = tag;
				app.onTabChanged(tag);
			}
		});
		tabs.setCurrentTab(1);
		assertEquals(IndexUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());

		// The header's first child is the refresh label; a drag from y=10 down to y=400 shows it,
		// and it hides once the reload finishes.
		TextView refreshing = (TextView) ((ViewGroup) lv.getChildAt(0)).getChildAt(0);
		touch(lv, MotionEvent.ACTION_DOWN, 10);
		touch(lv, MotionEvent.ACTION_UP, 400);
		assertEquals(View.VISIBLE, refreshing.getVisibility());
		waitUntil(() -> refreshing.getVisibility() == View.GONE);
		layout(lv);
		// After the reload the nearest driver is still first.
		assertTrue(rows(lv).startsWith("张建国 空闲 100米以内,"));
	}

	@Test
	public void distanceBandsAtTheirEdges() {
		// The adapter is used directly with one driver per case, so only the rule from distance to
		// label is under test.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), NearByDriverUI.class).putExtra("longitude", 0.0);
		NearByDriverUI ui = Robolectric.buildActivity(NearByDriverUI.class, start).setup().get();
		// Up to 100 gives the 100 band, 101 the 200 band, whole hundreds keep their value, 1000 is
		// written in kilometres and 1001 with one decimal.
		String[][] cases = { { "0", "100米以内" }, { "100", "100米以内" }, { "101", "200米以内" }, { "400", "400米以内" },
				{ "600", "600米以内" }, { "900", "900米以内" }, { "1000", "1公里以内" }, { "1001", "1.0公里以内" } };
		for (String[] c : cases) {
			Driver d = new Driver();
			d.setJuli(c[0]);
			// DriverListAdapter is an inner class, so it is created through the activity instance.
			View row = ui.new DriverListAdapter(ui, Arrays.asList(d)).getView(0, null, null);
			assertEquals(c[0], c[1], ((TextView) row.findViewById(R.id.juliValTv)).getText().toString());
		}
	}

	@Test
	public void driverDetailShowsThatDriver() {
		// The L makes driverId a long extra; an int extra would not be read by getLongExtra.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), DriverDetailUI.class).putExtra("driverId", 3L);
		DriverDetailUI ui = Robolectric.buildActivity(DriverDetailUI.class, start).setup().get();
		TextView name = ui.findViewById(R.id.driverNameTv);
		waitUntil(() -> name.getText().length() > 0);
		assertEquals("王志强", name.getText().toString());
		View page = ui.getWindow().getDecorView();
		// Years of driving from view big and the status, joined by a space.
		assertEquals("12年 空闲", text(page, R.id.big) + " " + text(page, R.id.statusTv));
		ui.findViewById(R.id.back_btn).performClick();
		assertTrue(ui.isFinishing());
	}

	private static void layout(ListView lv) {
		// An exact 480 by 8000 pixels is tall enough that every row gets a child view.
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 8000);
	}

	/** Each driver row as "name status band", comma separated, skipping the header row. */
	private static String rows(ListView lv) {
		StringBuilder s = new StringBuilder();
		// Starts at 1 to skip the header; the comma goes before every row but the first.
		for (int i = 1; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			s.append(i > 1 ? "," : "").append(text(r, R.id.driverNameTv)).append(' ').append(text(r, R.id.statusTv))
					.append(' ').append(text(r, R.id.juliValTv));
		}
		return s.toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime, at x=100 and the given y.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}
}
