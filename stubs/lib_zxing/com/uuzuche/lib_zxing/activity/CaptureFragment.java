// Stand-in for the lib_zxing camera scanner library (not served by any registry here). There is
// no camera on this host: the "camera" is the picture file named by the system property
// camera.image. Once the fragment's view is up, that picture is decoded with com.google.zxing and
// the result goes to the AnalyzeCallback.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CaptureFragment extends Fragment {
	private CodeUtils.AnalyzeCallback analyzeCallback;

	public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
		this.analyzeCallback = analyzeCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.post(new Runnable() {
			@Override
			public void run() {
				scan();
			}
		});
	}

	private void scan() {
		if (analyzeCallback == null) {
			return;
		}
		try {
			BufferedImage image = ImageIO.read(new File(System.getProperty("camera.image", "")));
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			analyzeCallback.onAnalyzeSuccess(bitmap, text);
		} catch (Exception e) {
			// no picture, an unreadable one, or no code in it
			analyzeCallback.onAnalyzeFailed();
		}
	}
}
