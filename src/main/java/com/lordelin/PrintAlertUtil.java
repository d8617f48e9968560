/*
 * Central helpers that show and dismiss progress dialogs and show short toasts, so every screen
 * outputs messages the same way. Both showDialog variants return the dialog they showed, or null
 * when the activity is null. Callers pass that same reference back to dismissDialog, which accepts
 * null.
 */
package com.lordelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * 用于输出信息
 * 同一在此中输出Dialog或者Toast信息，方便以后统一修改信息输出样式
 */
public class PrintAlertUtil {
	/**
	 * 输出Dialog信息
	 * @param context 上下文
	 * @param strContent 内容
	 */
	public static ProgressDialog showDialog(Activity context,String strContent){
		ProgressDialog m_pDialog = null;
		if (context != null){
			m_pDialog = new ProgressDialog(context);
			m_pDialog.setMessage(strContent);
			m_pDialog.show();
		}
		return m_pDialog;
	}
	
	public static ProgressDialog showDialog(Activity context,String strContent,int max){
		ProgressDialog m_pDialog = null;
		if (context != null){
			m_pDialog = new ProgressDialog(context);
			m_pDialog.setMessage(strContent);
            m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置风格为长进度条
            // The bar runs from 0 to max, so with max 200, calling setProgress(100) on the
            // returned dialog shows it half full.
            m_pDialog.setMax(max);
            m_pDialog.setProgress(0);
			m_pDialog.show();
		}
		return m_pDialog;
	}
	
	/**
	 * 取消Dialog
	 */
	public static void dismissDialog(ProgressDialog infoDialog){
		if (infoDialog != null)
			infoDialog.dismiss();
	}
	
	/**
	 * 输出Toast信息
	 * @param ac 上下文
	 * @param content 内容
	 */
	public static void showToast(Activity ac,String content){
		Toast.makeText(ac, content, Toast.LENGTH_SHORT).show();
	}
}
