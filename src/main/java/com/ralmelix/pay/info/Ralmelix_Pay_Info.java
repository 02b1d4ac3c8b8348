package com.ralmelix.pay.info;

/**
 * The payment request's fields, shared as statics: PayUI writes the order id and time before it
 * builds the signing string and the request, and the signature once the server returns it.
 */
public class Ralmelix_Pay_Info {

	public static String tag = "Ralmelix_Pay";

	// The placeholder PayUI also writes into its signing string.
	public static String merchantId = "YOUR_MERCHANT_ID";
	public static String merchantOrderId = "";
	public static String merchantOrderTime = "";

	public static String originalsign;
	public static String xmlSign = "";

	/** The request's fields in order, each as name and value. */
	public static String[][] fields() {
		return new String[][] { { "merchantId", merchantId }, { "merchantOrderId", merchantOrderId },
				{ "merchantOrderTime", merchantOrderTime } };
	}
}
