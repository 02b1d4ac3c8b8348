/*
 * Covers the suggestion screen, the fee page, the invite screen, the More list, and the tab bar
 * and options menu that FeeUI and MoreUI both carry. Each tap is checked against the class of the
 * next started activity. That intent is taken from the shadow queue in order, so every tap's
 * intent is consumed before the next tap.
 */
package com.norranex.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norranex.server.StandInServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenusTest extends AppTestBase {
	/**
	 * Tab image ids and the screens they open, matched by index.
	 */
	private static final int[] TABS = { R.id.menu_home_img, R.id.menu_brand_img,
			R.id.menu_shopping_cart_img, R.id.menu_my_letao_img, R.id.menu_more_img };
	private static final Class<?>[] TAB_SCREENS = { IndexUI.class, BookUI.class, FeeUI.class,
			PayUI.class, MoreUI.class };

	/**
	 * Builds the screen without an intent and runs it through create, start and resume.
	 */
	private static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void suggestionIsStoredOrRefusedWhenEmpty() {
		SuggestUI ui = open(SuggestUI.class);
		View send = ui.findViewById(R.id.sendSuggest);
		// With empty fields the send toasts failure; with a phone and text it succeeds.
		send.performClick();
		waitUntil(() -> "建议已发送失败!".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) ui.findViewById(R.id.linkMp)).setText(StandInServer.SAMPLE_MP);
		((TextView) ui.findViewById(R.id.contentEt)).setText("司机很准时");
		send.performClick();
		waitUntil(() -> "建议已经成功发送，感谢您的建议!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feeScreenShowsTheFees() {
		FeeUI ui = open(FeeUI.class);
		assertEquals("收费标准", ((TextView) ui.findViewById(R.id.tvHeaderTitle)).getText().toString());
		ArrayList<View> found = new ArrayList<View>();
		// The fee text has to appear in exactly one view.
		ui.getWindow().getDecorView().findViewsWithText(found, ui.getString(R.string.fee_text),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		ui.findViewById(R.id.back_btn).performClick();
		assertTrue(ui.isFinishing());
	}

	@Test
	public void inviteOpensSmsComposerWithDownloadAddress() {
		InviteFriendsUI ui = open(InviteFriendsUI.class);
		// InviteFriendsUI opens the SMS composer at once with the download address in the body,
		// then finishes itself.
		Intent sms = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(DownloadUrl.downloadURL));
		assertTrue(ui.isFinishing());
	}

	@Test
	public void moreEntriesOpenTheirScreens() {
		MoreUI ui = open(MoreUI.class);
		String[] words = { "我的订单", "我的服务单", "充值记录", "消费记录", "意见反馈", "登录" };
		Class<?>[] screens = { MyOrderListUI.class, MyServiceOrderListUI.class, RechargeUI.class,
				TransactionLogUI.class, SuggestUI.class, LoginUI.class };
		// Each item's label and target screen share the same index.
		for (int i = 0; i < words.length; i++) {
			assertEquals(words[i], ui.getListAdapter().getItem(i));
			shadowOf(ui.getListView()).performItemClick(i);
			assertEquals(screens[i].getName(), started(ui));
		}
	}

	@Test
	public void tabsAndMenusOpenScreensAndExitClosesAll() {
		FeeUI fee = open(FeeUI.class);
		MoreUI more = open(MoreUI.class);
		// CommonActivity's tabs keep their icons; CommonListActivity's switch to the focused ones.
		checkTabs(fee, R.drawable.menu1, R.drawable.menu2, R.drawable.menu3_focus,
				R.drawable.menu4, R.drawable.menu5);
		checkTabs(more, R.drawable.menu_home_pressed, R.drawable.menu2_focus,
				R.drawable.menu3_focus, R.drawable.menu4_focus, R.drawable.menu5_focus);
		// Item 4 (邀请好友) opens InviteFriendsUI from both bases.
		checkMenu(fee, IndexUI.class, BookUI.class, FeeUI.class, InviteFriendsUI.class, MoreUI.class);
		checkMenu(more, IndexUI.class, BookUI.class, FeeUI.class, InviteFriendsUI.class,
				MoreUI.class);

		AlertDialog ask = null;
		for (Activity a : new Activity[] { fee, more }) {
			// Item 6 asks about exit on both screens; confirming the last dialog alone is expected
			// to finish both.
			shadowOf(a).clickMenuItem(6);
			ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("是否退出示例出行？", shadowOf(ask).getMessage().toString());
		}
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(fee.isFinishing() && more.isFinishing());
	}

	private void checkTabs(Activity a, int... icons) {
		for (int i = 0; i < TABS.length; i++) {
			ImageView tab = a.findViewById(TABS[i]);
			tab.performClick();
			assertEquals(TAB_SCREENS[i].getName(), started(a));
			// Also checks which drawable the tab shows after its tap.
			assertEquals(icons[i], shadowOf(tab.getDrawable()).getCreatedFromResId());
		}
	}

	private void checkMenu(Activity a, Class<?>... screens) {
		for (int i = 0; i < screens.length; i++) {
			// Menu item ids start at 1, so item i+1 should open screens[i].
			shadowOf(a).clickMenuItem(i + 1);
			assertEquals(screens[i].getName(), started(a));
		}
	}
}
