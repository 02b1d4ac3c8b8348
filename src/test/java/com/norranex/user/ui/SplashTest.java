/*
 * Robolectric tests of three start-up branches of the splash screen: no network, a server version
 * equal to the app's, and a newer server version. The helper start clears the recorded dialogs
 * before each new splash. dialogOf waits until that splash either shows a dialog or starts an
 * activity, then returns the latest dialog, which is null when none was shown. In the update
 * branch, the test follows the download through to the install intent.
 */
package com.norranex.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norranex.net.HttpUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestBase {

	private SplashUI start() {
		// Without this reset, a dialog left over from an earlier run would satisfy dialogOf at
		// once.
		ShadowAlertDialog.reset();
		return Robolectric.buildActivity(SplashUI.class).setup().get();
	}

	private AlertDialog dialogOf(SplashUI splash) {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				|| shadowOf(splash).peekNextStartedActivity() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void withoutNetworkEitherButtonClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what sends the splash into its no-network dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Both buttons must close the app, so each gets its own fresh splash.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			SplashUI splash = start();
			AlertDialog dialog = dialogOf(splash);
			assertEquals("信息提醒", shadowOf(dialog).getTitle().toString());
			dialog.getButton(button).performClick();
			idle();
			assertTrue(splash.isFinishing());
		}
	}

	@Test
	public void sameVersionOpensHome() {
		SplashUI splash = start();
		// When no upgrade is offered, the splash goes straight to IndexUI and finishes itself.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(IndexUI.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void newerVersionAsksThenDownloadsOrGoesHome() {
		// This runs before any splash starts, so each version check below reaches a server started
		// with version 2.
		startServer(2);

		SplashUI later = start();
		AlertDialog dialog = dialogOf(later);
		assertEquals("软件升级", shadowOf(dialog).getTitle().toString());
		// The negative button declines the upgrade and still leads to IndexUI.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(IndexUI.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());

		SplashUI update = start();
		dialogOf(update).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button stores a download address that begins with the app's server address.
		assertTrue(DownloadUrl.downloadURL.startsWith(HttpUtil.serverAddress));
		waitUntil(() -> shadowOf(update).peekNextStartedActivity() != null);
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at a downloaded file on disk that is not empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}
}
