package com.norranex.user.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 邀请好友: opens the SMS composer with an invitation carrying the download address.
 *
 */
public class InviteFriendsUI extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		sms.putExtra("sms_body", "我在用示例出行叫代驾，推荐你也试试，下载地址：" + DownloadUrl.downloadURL);
		startActivity(sms);
		finish();
	}
}
