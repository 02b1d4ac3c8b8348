package com.norranex.net;

import org.json.JSONObject;

import com.norranex.po.AppVersion;

/** The latest version of the app and its package address. */
public class VersionService {
	public static AppVersion getLatestVersion() {
		JSONObject reply = HttpUtil.post("version");
		if (reply == null) {
			return null;
		}
		AppVersion v = new AppVersion();
		v.setVersion(reply.optInt("version"));
		v.setUrl(reply.optString("url", null));
		return v;
	}
}
