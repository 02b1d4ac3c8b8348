/*
 * Holds one public static download address string for other code to read.
 */
package com.norranex.user.ui;

public class DownloadUrl {
	/**下载地址*/
	public static String downloadURL = "https://downloads.example/app_user122.apk";
}
