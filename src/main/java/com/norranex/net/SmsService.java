package com.norranex.net;

/** Sends the check code to a phone and marks the phone as checked. */
public class SmsService {
	public static String sendSmsFn(String mp, String code) {
		return HttpUtil.field("ret", "sms", "mp", mp, "code", code);
	}

	public static String updateMpStatus(String mp) {
		return HttpUtil.field("ret", "mpstatus", "mp", mp);
	}
}
