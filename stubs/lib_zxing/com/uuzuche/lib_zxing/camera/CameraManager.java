// Stand-in for the lib_zxing camera scanner library (not served by any registry here): there is
// no camera to open or close on this host.
package com.uuzuche.lib_zxing.camera;

public class CameraManager {
	private static final CameraManager cameraManager = new CameraManager();

	public static CameraManager get() {
		return cameraManager;
	}

	public void onDestroy() {
	}
}
