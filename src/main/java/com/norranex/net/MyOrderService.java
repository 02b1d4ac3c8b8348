package com.norranex.net;

import java.util.Map;

/** A phone's orders, paged from 1, and one order's details. */
public class MyOrderService {
	public static Map<String, String> loadMyOrder(long id) {
		return HttpUtil.map("order", "id", String.valueOf(id));
	}

	public static Map<String, Object> findOrderList(int page, String mp) {
		return HttpUtil.list("orders", "page", String.valueOf(page), "mp", mp);
	}

	/** Only the orders a driver was assigned to. */
	public static Map<String, Object> findMyServiceOrderList(int page, String mp) {
		return HttpUtil.list("serviceorders", "page", String.valueOf(page), "mp", mp);
	}
}
