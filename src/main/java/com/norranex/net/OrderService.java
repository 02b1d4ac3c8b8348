package com.norranex.net;

import com.norranex.po.Order;

/** Books an order. */
public class OrderService {
	/** "1" when stored, "0" when refused, null when the call failed. */
	public static String saveOrder(Order po) {
		return HttpUtil.field("ret", "saveorder", "start_addr", po.getStartAddr(), "end_addr", po.getEndAddr(),
				"driver_num", String.valueOf(po.getDriverNum()), "mp", po.getMp(), "subscribe", po.getSubscribe());
	}
}
