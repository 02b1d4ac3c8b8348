package com.norranex.tools;

import java.util.Random;

public class Utils {

	/** 6位数字验证码 */
	public static String getRandom() {
		return String.valueOf(100000 + new Random().nextInt(900000));
	}
}
