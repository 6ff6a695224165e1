package com.zaltetia.app;

import android.app.Application;

public class ZalteTiaApp extends Application {

	private static ZalteTiaApp instance;

	public static ZalteTiaApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		initErrorHandler();
	}

	private void initErrorHandler() {
	}
}
