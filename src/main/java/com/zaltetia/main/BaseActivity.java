/*
 * Records the display width in pixels in a static field each time any screen is created. The field
 * reads 0 until the first screen is created.
 */
package com.zaltetia.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有页面的基类，记录屏幕宽度供弹窗计算尺寸
 */
public class BaseActivity extends Activity {

	// 屏幕宽度（像素）
	public static int screenW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenW = getResources().getDisplayMetrics().widthPixels;
	}
}
