/*
 * Robolectric tests for the start screen flow and the update download. A local HTTP server with an
 * artificial delay serves the version JSON and the package. The tests drive StartActivity through
 * the version check, its dialogs and the menu launch. They then run UpdateService to check the
 * saved file, the notification text and the install intent. Other tests cover the no-network
 * alert, the splash animation, connectivity rules and PrintAlertUtil.
 */
package com.lordelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import android.app.*;
import android.content.*;
import android.graphics.drawable.AnimationDrawable;
import android.net.*;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Service.UpdateService;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These are the bytes served as the package and compared with the downloaded file.
	 */
	private final byte[] apk = "新版本apk".getBytes();
	private HttpServer server;
	/**
	 * verJson is read by the handler at request time, so start sets it before the activity makes
	 * its request.
	 */
	private String verJson, base;

	@Before
	public void setUp() throws Exception {
		// The static is reset so every test begins its version check from the same value.
		MyApplication.serverVersion = 0;
		// Port 0 picks a free port, and base is built from it below.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		for (String path : new String[] { "/ver.json", "/app.apk" })
			server.createContext(path, exchange -> {
				// The half-second delay keeps the reply from arriving before start asserts that no
				// dialog is shown yet.
				java.util.concurrent.locks.LockSupport.parkNanos(500_000_000); //慢速网络
				byte[] body = path.equals("/app.apk") ? apk : verJson.getBytes("UTF-8");
				// A known length lets UpdateService compute percentages and reach 100%.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		MyApplication.verjsonUrl = base + "/ver.json";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private StartActivity start(String json) {
		verJson = json;
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// This advances the main looper clock two seconds. poll then waits up to 9 s for the
		// background check to post back, and the last idle runs what it posted.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); //界面不等网络
		((ShadowPausedLooper) ShadowLooper.shadowMainLooper()).poll(9000);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private void click(int button) {
		// The latest dialog is used, so stale dialogs must be cleared with ShadowAlertDialog.reset
		// between starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void assertMenuStarted(StartActivity activity) {
		// getNextStartedActivity consumes the intent, so the menu must be the first activity
		// started.
		assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newerVersionUpdatesDownloadsAndInstalls() throws Exception {
		StartActivity activity = start("{\"verCode\":\"2\",\"apkurl\":\"" + base + "/app.apk\"}");
		assertEquals("软件升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(AlertDialog.BUTTON_POSITIVE);
		assertMenuStarted(activity);
		Intent update = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		// This blocks until the service stops itself or about 10 s pass.
		StartExample.runService(update);
		// This path equals the service's File(dir, name) only if Global.downloadDir ends with a
		// separator. "lordelin" must be the app_name extra the activity puts in the intent.
		File file = new File(Environment.getExternalStorageDirectory(), Global.downloadDir + "lordelin.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals("100%", StartExample.notificationText(R.id.notificationPercent));
		// The installer is started from the service, so it is recorded on the application's
		// shadow, not the activity's.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
	}

	@Test
	public void failedDownloadIsReported() throws Exception {
		// No context matches /missing, so HttpServer answers 404. getInputStream then throws, and
		// download returns false.
		MyApplication.downAppUrl = base + "/missing";
		StartExample.runService(new Intent().putExtra("app_name", "lordelin"));
		assertEquals("下载失败", StartExample.notificationText(R.id.notificationPercent));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cancelSameVersionAndBadJsonGoToMenu() {
		// This builds and destroys one activity before its two-second wait ends; the later steps
		// must still pass.
		Robolectric.buildActivity(StartActivity.class).setup().destroy(); //两秒内离开
		StartActivity activity = start("{\"verCode\":\"2\",\"apkurl\":\"x\"}");
		click(AlertDialog.BUTTON_NEGATIVE);
		assertMenuStarted(activity);
		assertNull(shadowOf(activity).getNextStartedService());
		// An equal version and unparsable JSON must both go straight to the menu without a dialog.
		// The dialog record and serverVersion are reset each pass so the previous start cannot
		// leak in.
		for (String json : new String[] { "{\"verCode\":\"1\",\"apkurl\":\"x\"}", "无效" }) {
			ShadowAlertDialog.reset();
			MyApplication.serverVersion = 0;
			assertMenuStarted(start(json));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		ViewGroup content = Robolectric.buildActivity(MenuActivity.class).setup().get().findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void noNetworkAlertFinishes() {
		// With no active network, the alert appears during setup without advancing the looper.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The leading space in the title is part of the asserted text.
		assertEquals(" 提示", shadowOf(dialog).getTitle());
		assertEquals("需要网络连接，请检查您的网络连接", shadowOf(dialog).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashAnimatesOnlyWithFocus() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		AnimationDrawable animation = (AnimationDrawable) ((ImageView) activity.findViewById(R.id.start_mainlogo)).getDrawable();
		assertEquals(9, animation.getNumberOfFrames());
		activity.onWindowFocusChanged(true);
		assertTrue(animation.isRunning());
		activity.onWindowFocusChanged(false);
		assertFalse(animation.isRunning());
	}

	@Test
	public void isConnectingOnWifiAndUnroamedUmts() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setBackgroundDataSetting(true);
		// Arguments: detailed state, type, subtype, isAvailable, state.
		connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(activity.isConnecting());
		connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
		assertTrue(activity.isConnecting());
		// Roaming on the mobile network still active here makes the check fail.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
		assertFalse(activity.isConnecting());
	}

	@Test
	public void printAlertUtilDialogsAndToast() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// A null context gives null and shows nothing.
		assertNull(PrintAlertUtil.showDialog(null, "消息"));
		ProgressDialog message = PrintAlertUtil.showDialog(activity, "消息");
		assertEquals("消息", shadowOf(message).getMessage());
		// The third argument sets the maximum and makes the bar determinate.
		ProgressDialog progress = PrintAlertUtil.showDialog(activity, "下载", 10);
		assertEquals(10, progress.getMax());
		assertFalse(progress.isIndeterminate());
		assertTrue(message.isShowing() && progress.isShowing());
		PrintAlertUtil.dismissDialog(message);
		PrintAlertUtil.dismissDialog(progress);
		assertFalse(message.isShowing() || progress.isShowing());
		PrintAlertUtil.showToast(activity, "提示");
		assertEquals("提示", ShadowToast.getTextOfLatestToast());
	}
}
