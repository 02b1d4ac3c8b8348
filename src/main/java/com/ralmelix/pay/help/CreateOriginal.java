package com.ralmelix.pay.help;

import com.ralmelix.pay.info.Ralmelix_Pay_Info;

public class CreateOriginal {

	/**
	 * The string to sign: the first n of merchantId, merchantOrderId and merchantOrderTime as
	 * name=value joined by "&amp;"; n = 3 gives the string PayUI sends for signing.
	 */
	public static String CreateOriginal_Sign(int n) {
		String[][] fields = Ralmelix_Pay_Info.fields();
		StringBuilder original = new StringBuilder();
		for (int i = 0; i < n; i++) {
			if (i > 0) {
				original.append('&');
			}
			original.append(fields[i][0]).append('=').append(fields[i][1]);
		}
		return original.toString();
	}
}
