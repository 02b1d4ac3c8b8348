/*
 * Keeps a static handle to the running application and reads the package's versionCode into
 * localVersion at start. Screens register through addActivity, and exit finishes each in
 * registration order, then empties the list.
 */
package com.norranex.user.ui;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：记录打开的界面，退出时逐一关闭
 */
public class NorraNexApplication extends Application {
	/** 本地版本号，即包的versionCode */
	public static int localVersion = 0;
	private static NorraNexApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static NorraNexApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// On failure localVersion keeps its earlier value, which is 0 unless it was set
			// before.
			e.printStackTrace();
		}
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
