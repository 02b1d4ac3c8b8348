package com.norranex.net;

import org.json.JSONObject;

import com.norranex.po.UserPO;

/** Registration and login; the reply's code says how it went. */
public class CustomerService {
	/** code 1 registered, 7 phone already taken, 0 empty phone or password; null when the call failed. */
	public UserPO reg(String u, String p, String cityName, long cityId) {
		return user(HttpUtil.post("reg", "u", u, "p", p, "city_name", cityName, "city_id", String.valueOf(cityId)));
	}

	/** code 1 when phone and password match, else 0; null when the call failed. */
	public UserPO login(String u, String p) {
		return user(HttpUtil.post("login", "u", u, "p", p));
	}

	private static UserPO user(JSONObject reply) {
		if (reply == null) {
			return null;
		}
		UserPO po = new UserPO();
		po.setCode(reply.optInt("code"));
		po.setUid(reply.optLong("uid"));
		po.setMp(reply.optString("mp"));
		return po;
	}
}
