/*
 * Launch screen that gates entry on network access and an update check. Without a connection it
 * shows a dialog whose two buttons both exit the application. With one, a background thread
 * fetches the latest AppVersion, stores its version and url in fields, and posts to verHandler.
 * verHandler then runs checkVersion on the main thread, which offers an update when the server
 * version is newer and otherwise goes straight to IndexUI.
 */
package com.norranex.user.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.norranex.net.VersionService;
import com.norranex.po.AppVersion;
import com.norranex.tools.Tools;

/**
 * 欢迎页面
 * 
 */
public class SplashUI extends BaseSplashUI {

	// 设置欢迎页面显示时间
	private final int SPLASH_DISPLAY_LENGTH = 2000;
	/**
	 * Stays 0 when no AppVersion comes back, so checkVersion then opens IndexUI unless
	 * localVersion is below 0.
	 */
	private int serverVersion;
	private String url;
	private NorraNexApplication myApplication;

	@Override
	protected void onResume() {
		if (this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		boolean isConnect = Tools.isNetworkConnected(this);
		Log.e("SplashUI.isConnect", "" + isConnect);
		if (!isConnect) {
			Log.e("SplashUI", "您当前没有连接网络，请先连接数据网络或者wifi");

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("信息提醒")
					.setMessage("您当前没有连接网络，请先连接数据网络或者wifi")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									NorraNexApplication.getInstance()
											.exit();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									NorraNexApplication.getInstance()
											.exit();
								}
							});
			alert.create().show();

		} else {
			// The version request runs off the main thread. checkVersion reads the fields it sets
			// only after verHandler receives the message posted after they are written.
			new Thread() {
				@Override
				public void run() {
					AppVersion appVersion = VersionService
							.getLatestVersion();

					if (appVersion != null) {
						serverVersion = appVersion.getVersion();
					}

					if (appVersion != null && appVersion.getUrl() != null) {
						url = appVersion.getUrl();
					}

					Message msg = new Message();
					msg.what = 1;
					// The message is sent even when appVersion is null, so the user still moves on
					// from the splash screen.
					verHandler.sendMessage(msg);
				}
			}.start();
		}

		NorraNexApplication.getInstance().addActivity(this);
	}

	Handler verHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {

				if (msg.what == 1) {
					checkVersion(url);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	
	/**
	 * For example, localVersion 3 and serverVersion 4 show the upgrade dialog, where Update calls
	 * showUpdateProgress and Cancel opens IndexUI; an equal or older server version opens IndexUI
	 * at once. A non-null url is first stored in DownloadUrl.downloadURL.
	 */
	public void checkVersion(String url) {
		myApplication = (NorraNexApplication) getApplication();
		if (url != null) {
			DownloadUrl.downloadURL = url;
		}
		if (NorraNexApplication.localVersion < serverVersion) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("软件升级")
					.setMessage("发现新版本,建议立即更新使用.")
					.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									showUpdateProgress();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent mainIntent = new Intent(
											SplashUI.this,
											com.norranex.user.ui.IndexUI.class);
									SplashUI.this
											.startActivity(mainIntent);
									SplashUI.this.finish();
								}
							});
			alert.create().show();

		} else {
			Intent mainIntent = new Intent(this,
					com.norranex.user.ui.IndexUI.class);
			startActivity(mainIntent);
			finish();
		}
	}

}
