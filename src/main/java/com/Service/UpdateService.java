/*
 * Downloads the app's update package to external storage while an ongoing notification shows a
 * percentage and progress bar, then opens the package installer. onStartCommand builds the
 * notification views once and keeps them in fields, then starts a worker thread that runs
 * download. download calls showProgress from that thread, which re-posts the same notification
 * under one ID. The URL comes from the shared static MyApplication.downAppUrl, which must be set
 * before the service starts, and the file name comes from the "app_name" extra. On failure the
 * percent text becomes the failure message, and on either outcome the service stops itself.
 */
package com.Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.lordelin.Global;
import com.lordelin.MyApplication;
import com.lordelin.R;

//下载新版本apk，在通知栏显示进度，完成后启动安装
public class UpdateService extends Service {
	private static final int NOTIFY_ID = 0;
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews views;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the extra is missing this is null, and the concatenation below names the file
		// "null.apk".
		String appName = intent.getStringExtra("app_name");
		File dir = new File(Environment.getExternalStorageDirectory(), Global.downloadDir);
		// The result is ignored. If the folder cannot be made, the FileOutputStream in download
		// throws and the failure branch runs.
		dir.mkdirs();
		final File updateFile = new File(dir, appName + ".apk");

		views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setTextViewText(R.id.notificationTitle, appName);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContent(views).setOngoing(true).build();
		// This needs views, notificationManager and notification assigned first, so it must stay
		// after them. It posts the notification at 0%.
		showProgress(0);

		new Thread() {
			@Override
			public void run() {
				// The network and file I/O runs on this thread so onStartCommand can return at
				// once.
				if (download(MyApplication.downAppUrl, updateFile)) {
					//启动安装
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
					// NEW_TASK is required because the activity is started from a Service context,
					// not an Activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					views.setTextViewText(R.id.notificationPercent, "下载失败");
					notificationManager.notify(NOTIFY_ID, notification);
				}
				stopSelf();
			}
		}.start();
		// The service is not restarted if the process is killed mid-download.
		return START_NOT_STICKY;
	}

	private void showProgress(int percent) {
		views.setTextViewText(R.id.notificationPercent, percent + "%");
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		notificationManager.notify(NOTIFY_ID, notification);
	}

	private boolean download(String url, File file) {
		try {
			URLConnection conn = new URL(url).openConnection();
			// This is -1 when the server sends no length, and then the total > 0 check skips every
			// progress update.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long count = 0;
			int len, percent = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				count += len;
				// The notification is redrawn only when the whole percent rises. With total 10000,
				// the counts 4096, 8192 and 10000 post 40, 81 and 100.
				if (total > 0 && count * 100 / total > percent) {
					percent = (int) (count * 100 / total);
					showProgress(percent);
				}
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
