/*
 * Launches the app the way a phone launcher would, against whatever server
 * MyApplication.verjsonUrl names, and prints the dialog, screen, notification and install details.
 * It presses the positive button of any dialog, so an offered update is downloaded. Its runService
 * and notificationText helpers are shared with StartActivityTest.
 */
package com.lordelin;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.TextView;

import com.Service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

//像手机一样启动应用（先运行 stubs/update-server），打印用户所见
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The package manager's launch intent makes the activity see the same intent a home-screen
		// launch gives.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		((ShadowPausedLooper) ShadowLooper.shadowMainLooper()).poll(9000); //等后台检测版本
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("对话框: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		Intent menu = shadowOf(start).getNextStartedActivity();
		System.out.println("界面: " + Robolectric.buildActivity(MenuActivity.class, menu).setup().get().getClass().getName());
		Intent update = shadowOf(start).getNextStartedService();
		// No service intent means no update was accepted, so there is nothing more to show.
		if (update == null)
			return;
		runService(update);
		System.out.println("通知: " + notificationText(R.id.notificationTitle) + " " + notificationText(R.id.notificationPercent));
		Intent install = shadowOf(app).getNextStartedActivity();
		System.out.println("安装: " + install.getData() + " " + install.getType());
	}

	//像宿主一样启动服务，等它自行停止
	static void runService(Intent intent) throws InterruptedException {
		// onStartCommand returns as soon as the worker thread starts, so the loop below must wait
		// for it.
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
		// This polls every 50 ms up to 200 times, about 10 s. On timeout it returns silently and
		// leaves the caller's assertions to fail.
		for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++)
			Thread.sleep(50);
	}

	//通知中的文字
	static String notificationText(int id) {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first notification is read. The service posts every update under NOTIFY_ID 0,
		// so that one holds the latest state. apply inflates the RemoteViews so the text can be
		// read.
		View view = shadowOf(manager).getAllNotifications().get(0).contentView.apply(app, null);
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
