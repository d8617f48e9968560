/*
 * Splash screen that plays a frame animation and checks for a connected network. It then waits two
 * seconds and fetches a version JSON on a worker thread. The parsed verCode and apkurl go into
 * static fields on MyApplication. Control then returns to the UI thread, which compares local and
 * server versions and either offers an update or moves on at once. Every path forward ends in
 * gotoActivity, which opens MenuActivity and finishes this screen. With no network, an alert's
 * button simply closes the activity.
 */
package com.lordelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.Service.UpdateService;
import com.Util.NetworkTool;
import com.baidu.mobstat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

	public boolean  dlgflag=true;               
	private AnimationDrawable frameAnimation;
	private MyApplication myApplication;  
	/**
	 * Holds the delayed start callback so onDestroy can remove it if the screen closes within the
	 * two seconds.
	 */
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_splashactivity);

		ImageView splashImageView=findViewById(R.id.start_mainlogo);
		splashImageView.setBackgroundResource(R.drawable.splash_loading);
		frameAnimation = 
				(AnimationDrawable)splashImageView.getDrawable();
	    // This only checks that some network reports CONNECTED; it does not prove the version URL
	    // can be reached.
	    if(isConnectingToInternet()){
	    	handler.postDelayed(new InitHandler(), 2000L);
	    }
		else{
	    	
			alert();
		}
	}
	/**
	 * Runs on the main thread after the delay, so it hands checkVersion to a new thread, keeping
	 * the blocking network fetch off the UI thread.
	 */
	class InitHandler implements Runnable{
		@Override
		public void run(){
		//在后台检测版本
		new Thread(){
			@Override
			public void run(){
				checkVersion();
			}
		}.start();
		}
	}
	public void checkVersion() {
		/*
		 * 加载核心启动活动初始化操作
		 */
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		myApplication = (MyApplication)this.getApplication();
		/*
		 * 检测版本
		 */
		String verjson = NetworkTool.getContent(MyApplication.verjsonUrl);
		// If the text is not valid JSON or lacks a key, the error is only logged and the static
		// fields keep whatever values they already held; serverVersion may be set even when apkurl
		// then fails.
		try{			
			System.out.println(verjson);
			JSONObject jsonObj = new JSONObject(verjson);
			MyApplication.serverVersion = Integer.parseInt(
					jsonObj.getString("verCode"));
			MyApplication.downAppUrl = jsonObj.getString("apkurl");
		}catch(JSONException e){
			e.printStackTrace();
		}
		//回到主线程
		runOnUiThread(new Runnable(){
		@Override
		public void run(){
		// The user may have left during the fetch, and building a dialog on a finishing activity
		// could fail.
		if (isFinishing()) return;
		//如果存在新版本则启动更新窗口
		if (MyApplication.localVersion < MyApplication.serverVersion) {
			// 添加新版本提示（提示窗口）
			AlertDialog.Builder alert = new AlertDialog.Builder(StartActivity.this);
			// Example: localVersion 3 and serverVersion 4 shows this prompt; equal or lower server
			// versions skip straight to gotoActivity.
			alert.setTitle("软件升级")
				 .setMessage("发现新版本,建议立即更新使用.")
				 .setPositiveButton("更新", new DialogInterface.OnClickListener(){			
					 //点击更新按钮时启动更新服务下载新的apk
					 @Override
					 public void onClick(DialogInterface dialog, int which) {			
						 // The service is started before gotoActivity finishes this activity, so
						 // the download is not tied to the splash screen's lifetime.
						 Intent updateIntent = new Intent(StartActivity.this, UpdateService.class);
						 updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
						 StartActivity.this.startService(updateIntent);
						 gotoActivity();
					}
			 	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						gotoActivity();
					}
			 	});
			alert.create().show();
		} else {
			gotoActivity();
		}
		}});
	}
	
	public void gotoActivity() {
		startActivity(new Intent(StartActivity.this,
				MenuActivity.class));
		finish();
	}
	/**
	 * 判断网络是否可用
	 * @return 是否通过WiFi或未漫游的UMTS网络连接
	 */
	public boolean isConnecting(){
		// Only Wi-Fi, or mobile data on UMTS while not roaming, counts; any other mobile subtype
		// returns false even when connected.
		boolean netstate = false;
		ConnectivityManager mConnectivity = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo info  = mConnectivity.getActiveNetworkInfo();
		if(info != null && mConnectivity.getBackgroundDataSetting()){
			int nettype = info.getType();
			int subtype = info.getSubtype();
			if(nettype == ConnectivityManager.TYPE_WIFI){
				netstate = info.isConnected();
			}else if(nettype == ConnectivityManager.TYPE_MOBILE
					&& subtype == TelephonyManager.NETWORK_TYPE_UMTS
					&& !mTelephony.isNetworkRoaming()){
				netstate = info.isConnected();
			}
		}
		return netstate;
	}
	
	 public boolean isConnectingToInternet(){
		    ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		          if (connectivity != null)
		          {
		              // Returns true as soon as any listed network is CONNECTED, whatever its type
		              // or roaming state, so it is looser than isConnecting.
		              NetworkInfo[] info = connectivity.getAllNetworkInfo();
		              if (info != null)
		                  for (int i = 0; i < info.length; i++)
		                      if (info[i].getState() == NetworkInfo.State.CONNECTED)
		                      {
		                          return true;
		                      }
		 
		          }
		          return false;
		    }
	
	/**
	 * Reached only when no network was found, so nothing was posted to the handler and finishing
	 * here ends the flow.
	 */
	public void alert(){

		new AlertDialog.Builder(this)
				.setTitle(" 提示")
				.setMessage("需要网络连接，请检查您的网络连接")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
				 }).show();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		frameAnimation.start();
		if (hasFocus) {
            //启动帧动画
            frameAnimation.start();
        } else {
            frameAnimation.stop();
        }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback, so InitHandler cannot start checkVersion
		// after destruction unless it has already run.
		handler.removeCallbacksAndMessages(null);
	}
	@Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported to StatService in matching pairs so it sees each visible
        // span of this screen.
        StatService.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
