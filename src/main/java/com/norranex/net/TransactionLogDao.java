package com.norranex.net;

import java.util.Map;

/** A user's money movements (recharges and payments), paged from 1. */
public class TransactionLogDao {
	public static Map<String, Object> findMyLogList(int page, String u) {
		return HttpUtil.list("transactions", "page", String.valueOf(page), "u", u);
	}
}
