// Stand-in for the lib_zxing camera scanner library (not served by any registry here): only the
// members this app calls.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

public class CodeUtils {
	static final String LAYOUT_ID = "layout_id";

	/** What the scanner reports: the decoded picture and its text, or a failure. */
	public interface AnalyzeCallback {
		void onAnalyzeSuccess(Bitmap mBitmap, String result);

		void onAnalyzeFailed();
	}

	/** Gives the fragment the layout it shows as its camera view. */
	public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
		Bundle bundle = new Bundle();
		bundle.putInt(LAYOUT_ID, layoutId);
		captureFragment.setArguments(bundle);
	}
}
