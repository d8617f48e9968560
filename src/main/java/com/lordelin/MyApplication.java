/*
 * Holds app-wide static version and URL state that other classes read and write. At process start,
 * localVersion is filled from the installed package's versionCode and stays 0 if the lookup fails.
 */
package com.lordelin;

import android.app.Application;
import android.content.pm.PackageManager.NameNotFoundException;

//应用全局信息
public class MyApplication extends Application {
	//版本信息地址
	public static String verjsonUrl = "http://localhost:8000/ver.json";

	//本地版本信息
	public static int localVersion = 0;

	//服务端版本信息
	public static int serverVersion = 0;

	//新版本apk下载地址
	public static String downAppUrl = "";

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
