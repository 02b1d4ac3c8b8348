/*
 * Downloads the app package from DownloadUrl.downloadURL into the cache directory on a worker
 * thread, while a non-cancelable progress dialog counts the bytes, then hands the file to the
 * system installer. The worker reports through downloadHandler: what 1 carries the File and what 0
 * means failure. showUpdateProgress must be called on the main thread, because it creates and
 * shows the dialog.
 */
package com.norranex.user.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 欢迎页面的基类：下载新版本安装包并打开安装界面
 */
public class BaseSplashUI extends Activity {

	private ProgressDialog progressDialog;

	public void showUpdateProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("软件升级");
		progressDialog.setMessage("正在下载新版本，请稍候....");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				// The file name is fixed, so each download overwrites the last package.
				File file = new File(getCacheDir(), "update.apk");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							DownloadUrl.downloadURL).openConnection();
					// An unknown length (-1) becomes a max of 0, so the bar cannot show a
					// fraction.
					progressDialog.setMax(Math.max(conn.getContentLength(), 0));
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						progressDialog.incrementProgressBy(n);
					}
					out.close();
					in.close();
					// Carries the file as obj under what 1, and the handler on the main thread
					// acts on it.
					downloadHandler.obtainMessage(1, file).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					downloadHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed on both outcomes, so it never stays up after the worker
			// ends.
			progressDialog.dismiss();
			if (msg.what == 1) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile((File) msg.obj),
						"application/vnd.android.package-archive");
				startActivity(intent);
			} else {
				Toast.makeText(BaseSplashUI.this, "新版本下载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
