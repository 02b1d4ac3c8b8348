/*
 * Robolectric tests of the registration and login screens. Each test drives an activity by clicks
 * and passes results between activities by hand. The helpers type and form fill RegUI's fields:
 * each field's click asks to open a RegItem editor, which the helper builds, fills and returns to
 * RegUI. Registering and logging in both talk to the server, so the tests wait for the screen to
 * finish before checking the started IndexUI and the saved user preferences. In
 * registersThenRefusesSamePhone the steps must stay in order, because the phone registered first
 * is the one refused afterwards.
 */
package com.norranex.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.norranex.server.StandInServer;

import br.com.dina.ui.widget.UITableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegLoginTest extends AppTestBase {

	/** Types text into the field's RegItem, presses OK, hands the result back; gives RegItem's title. */
	private String type(RegUI reg, int field, String text) {
		reg.findViewById(field).performClick();
		// The click only records the intent; Robolectric starts no RegItem on its own. So the
		// editor is built from that same intent, and its result goes back to reg through
		// receiveResult with that request.
		Intent req = shadowOf(reg).getNextStartedActivity();
		RegItem item = Robolectric.buildActivity(RegItem.class, req).setup().get();
		((EditText) item.findViewById(R.id.itemVal)).setText(text);
		item.findViewById(R.id.ok_btn).performClick();
		shadowOf(reg).receiveResult(req, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		// The title is read from the editor, so callers can check which field the click opened.
		return text(item, R.id.tvHeaderTitle);
	}

	/**
	 * Gives a RegUI with phone, password and confirmation typed in and the city left unset.
	 */
	private RegUI form(String mp, String pwd, String pwd2) {
		RegUI reg = Robolectric.setupActivity(RegUI.class);
		type(reg, R.id.mpLL, mp);
		type(reg, R.id.pwdLL, pwd);
		type(reg, R.id.pwd2LL, pwd2);
		return reg;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private SharedPreferences prefs() {
		// The file name and mode must match the ones the app writes with; otherwise the u and uid
		// checks read only their defaults.
		return RuntimeEnvironment.getApplication().getSharedPreferences("norranex_user_info", Context.MODE_PRIVATE);
	}

	@Test
	public void registersThenRefusesSamePhone() {
		RegUI reg = Robolectric.setupActivity(RegUI.class);
		assertEquals("手机号码", type(reg, R.id.mpLL, "13911112222"));
		assertEquals("密码", type(reg, R.id.pwdLL, "pw1"));
		assertEquals("确认密码", type(reg, R.id.pwd2LL, "pw1"));

		reg.findViewById(R.id.cityLL).performClick();
		Intent req = shadowOf(reg).getNextStartedActivity();
		CityListUI cities = Robolectric.buildActivity(CityListUI.class, req).setup().get();
		UITableView table = (UITableView) cities.findViewById(R.id.tableView);
		// The city rows appear only after the list has loaded. The count of 4, and row 1 being the
		// second city, follow the order of the server's city list.
		waitUntil(() -> table.getChildCount() > 0);
		assertEquals(4, table.getChildCount());
		assertEquals("上海", ((TextView) table.getChildAt(1)).getText().toString().trim());
		table.getChildAt(1).performClick();
		// The city screen's result is handed back by hand, as in type, before the chosen city is
		// read from cityTv.
		shadowOf(reg).receiveResult(req, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("上海", text(reg, R.id.cityTv));

		reg.findViewById(R.id.register).performClick();
		// Registration completes only after the server's reply, so the checks below run once the
		// screen is finishing.
		waitUntil(() -> reg.isFinishing());
		assertEquals(IndexUI.class.getName(), started(reg));
		assertEquals("13911112222", prefs().getString("u", null));
		assertTrue(prefs().getLong("uid", 0) > 0);

		// The same phone with a different password: that phone is now taken, so a toast is awaited
		// instead of a finish.
		form("13911112222", "pw2", "pw2").findViewById(R.id.register).performClick();
		waitUntil(() -> "您输入的手机号码已经被注册!".equals(ShadowToast.getTextOfLatestToast()));

		// A fresh RegUI for each button means the next started activity is the one this click
		// asked for.
		for (int id : new int[] { R.id.back_btn, R.id.sijilogin }) {
			RegUI r = Robolectric.setupActivity(RegUI.class);
			r.findViewById(id).performClick();
			assertEquals(LoginUI.class.getName(), started(r));
		}
	}

	@Test
	public void fieldChecksToast() {
		// Each row is phone, password, confirmation and the expected toast, with one field spoiled
		// per row; the toast must name that field.
		String[][] cases = { { "", "a", "a", "帐号格式不对" }, { "13911113333", "", "a", "密码格式不对" },
				{ "13911113333", "a", "", "确认密码格式不对" }, { "13911113333", "a", "b", "确认密码和密码不一致" } };
		for (String[] c : cases) {
			form(c[0], c[1], c[2]).findViewById(R.id.register).performClick();
			// The toast is asserted straight after the click, with no waiting, so these checks are
			// expected before any server call.
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void logsInOrRefuses() {
		LoginUI login = Robolectric.setupActivity(LoginUI.class);
		login.findViewById(R.id.regTv).performClick();
		assertEquals(RegUI.class.getName(), started(login));
		login.findViewById(R.id.login_btn).performClick();
		// With both fields empty the toast comes at once, without a wait.
		assertEquals("请输入手机号码和密码", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.mpEt)).setText(StandInServer.SAMPLE_MP);
		EditText pwd = (EditText) login.findViewById(R.id.pwdEt);
		pwd.setText("wrong");
		login.findViewById(R.id.login_btn).performClick();
		// A known phone with a wrong password ends in the failure toast; the login screen stays
		// open for the retry below.
		waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));

		pwd.setText(StandInServer.SAMPLE_PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(() -> login.isFinishing());
		assertEquals(IndexUI.class.getName(), started(login));
		assertEquals(StandInServer.SAMPLE_MP, prefs().getString("u", null));
		// uid 1 is the sample user, the first one the server seeds.
		assertEquals(1L, prefs().getLong("uid", 0));
	}
}
