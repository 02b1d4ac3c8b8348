package com.norranex.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every request is one POST of a URL-encoded UTF-8 form to serverAddress + path, and every reply
 * one JSON object. Any failure gives null, so nothing here throws into a caller's worker thread.
 */
public class HttpUtil {
	/** The server's address; static and not final (as DownloadUrl), so it can be changed at runtime. */
	public static String serverAddress = "http://127.0.0.1:8080/";

	/** form holds names and values in turn; a null value is sent empty. */
	public static JSONObject post(String path, String... form) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(serverAddress + path).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				reply.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/** One field of the reply, or null. */
	public static String field(String key, String path, String... form) {
		JSONObject reply = post(path, form);
		return reply == null ? null : reply.optString(key, null);
	}

	/** The reply as a map of Strings ("id" a Long, "size" an Integer, "list" a List of such maps), or null. */
	public static <V> Map<String, V> map(String path, String... form) {
		return toMap(post(path, form));
	}

	/** A reply carrying a "list"; a failed call gives an empty list and size 0. */
	public static Map<String, Object> list(String path, String... form) {
		Map<String, Object> m = map(path, form);
		if (m == null || !(m.get("list") instanceof List)) {
			m = new HashMap<String, Object>();
			m.put("list", new ArrayList<Object>());
			m.put("size", 0);
		}
		return m;
	}

	/** A whole number sent as text, 0 when it is not one. */
	static long num(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> toMap(JSONObject o) {
		if (o == null) {
			return null;
		}
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (Iterator<String> keys = o.keys(); keys.hasNext();) {
			String k = keys.next();
			JSONArray a = o.optJSONArray(k);
			if (a != null) {
				List<Object> l = new ArrayList<Object>();
				for (int i = 0; i < a.length(); i++) {
					Map<String, Object> item = toMap(a.optJSONObject(i));
					if (item != null) {
						l.add(item);
					}
				}
				m.put(k, l);
			} else if ("id".equals(k)) {
				m.put(k, o.optLong(k));
			} else if ("size".equals(k)) {
				m.put(k, o.optInt(k));
			} else {
				m.put(k, o.optString(k));
			}
		}
		return (Map<String, V>) m;
	}
}
