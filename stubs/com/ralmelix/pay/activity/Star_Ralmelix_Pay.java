// Stand-in for the Ralmelix payment plugin (a billing service, not rebuilt): it takes no payment.
// start_ralmelix_pay opens the stand-in payment screen RalmelixPayActivity for a result, with the
// request XML as the extra "xml"; that screen answers at once that nothing was paid.
package com.ralmelix.pay.activity;

import android.app.Activity;
import android.content.Intent;

public class Star_Ralmelix_Pay {

	public static final int REQUEST_CODE = 100;

	public void start_ralmelix_pay(Activity activity, String xml) {
		Intent intent = new Intent(activity, RalmelixPayActivity.class);
		intent.putExtra("xml", xml);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
