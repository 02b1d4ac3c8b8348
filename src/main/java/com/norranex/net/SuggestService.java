package com.norranex.net;

/** Stores a suggestion. */
public class SuggestService {
	/** true only when the server stored it (it refuses an empty content). */
	public static boolean saveSuggest(String content, String linkMp, String validateMp) {
		return "1".equals(HttpUtil.field("ret", "suggest", "content", content, "link_mp", linkMp,
				"validate_mp", validateMp));
	}
}
