package com.norranex.net;

/** Has the server send its check code to a phone, and checks a code the user entered. */
public class SmsService {
	public static String sendSmsFn(String mp) {
		return HttpUtil.field("ret", "sms", "mp", mp);
	}

	/** "1" when code is the one the server sent to mp; the server then marks the phone as checked. */
	public static String updateMpStatus(String mp, String code) {
		return HttpUtil.field("ret", "mpstatus", "mp", mp, "code", code);
	}
}
