/*
 * Shows the menu screen from its layout and does nothing else.
 */
package com.lordelin;

import android.app.Activity;
import android.os.Bundle;

//菜单界面
public class MenuActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
	}
}
