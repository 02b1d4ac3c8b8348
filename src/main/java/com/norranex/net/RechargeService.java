package com.norranex.net;

import java.util.Map;

/** A user's recharges, paged from 1. */
public class RechargeService {
	public static Map<String, Object> findOrderList(int page, String u) {
		return HttpUtil.list("recharges", "page", String.valueOf(page), "u", u);
	}
}
