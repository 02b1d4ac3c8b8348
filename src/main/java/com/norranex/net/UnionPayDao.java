package com.norranex.net;

/** The merchant's signature and the recharge order for the payment plugin. */
public class UnionPayDao {
	/** The server's signature of original, or null. */
	public String getxmlSign(String original) {
		return HttpUtil.field("sign", "sign", "original", original);
	}

	/** Records the recharge; respCode "0000" when recorded, another code when refused, null when the call failed. */
	public String post(String u, String money, String merchantOrderId, String merchantOrderTime) {
		return HttpUtil.field("respCode", "recharge", "u", u, "money", money, "merchantOrderId", merchantOrderId,
				"merchantOrderTime", merchantOrderTime);
	}
}
