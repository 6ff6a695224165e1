/*
 * Keeps a static reference to the running Application and installs a default uncaught-exception
 * handler that logs each crash with the thread's name before passing it on.
 */
package com.zaltetia.app;

import android.app.Application;
import android.util.Log;

public class ZalteTiaApp extends Application {

	private static ZalteTiaApp instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static ZalteTiaApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		initErrorHandler();
	}

	// 记录未捕获的异常，再交给原有的处理器
	private void initErrorHandler() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e("ZalteTiaApp", "crash in " + thread.getName(), ex);
				// Chaining to the earlier handler keeps the platform's own crash handling; when
				// none existed, the crash is only logged.
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}
}
