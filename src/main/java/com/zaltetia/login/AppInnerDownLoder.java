/*
 * Queues a download of url through the system DownloadManager. The file is titled apkname, saved
 * as apkname plus .apk in the shared Downloads directory, and its notification stays after
 * completion. The id that enqueue returns is dropped, so nothing here tracks or cancels the
 * download.
 */
package com.zaltetia.login;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 应用内下载新版本安装包：交给系统DownloadManager下载到公共Download目录
 */
public class AppInnerDownLoder {

	public static void downLoadApk(Context context, String url, String apkname) {
		// The Request constructor throws IllegalArgumentException for a URL whose scheme is not
		// http or https.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(apkname);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkname + ".apk");
		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}
}
