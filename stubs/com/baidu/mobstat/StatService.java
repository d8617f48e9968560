/*
 * 替身：百度移动统计 SDK 的简易替代，不上报数据，只在日志中记录页面的开始与结束。
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	public static void onResume(Context context) {
		Log.i("StatService", "页面开始: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i("StatService", "页面结束: " + context.getClass().getName());
	}
}
