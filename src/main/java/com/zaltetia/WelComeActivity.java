/*
 * Shows a full-screen splash image, waits roughly two seconds, then opens LoginActivity and closes
 * itself. initView records startTime and starts MyAsyncTask. The task's background loop compares
 * the clock against startTime, and its onPostExecute then calls goToMenu on the main thread.
 */
package com.zaltetia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.zaltetia.login.LoginActivity;
import com.zaltetia.main.BaseActivity;
import com.zaltetia.tools.Utils;

import java.util.Calendar;

public class WelComeActivity extends BaseActivity {
	ImageView iv_logo;
	long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initView();
	}

	private void initView() {
	    iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setImageBitmap(Utils.readBitMap(this, R.drawable.welcome));

		// This must be set before the task starts, because doInBackground measures elapsed time
		// against this field.
		startTime = Calendar.getInstance().getTimeInMillis();

		MyAsyncTask task = new MyAsyncTask();
		task.execute();
	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		// Waits until at least two seconds have passed since startTime
		@Override
		protected Void doInBackground(Void... params) {
			Calendar c;
			long time;
			// The loop never sleeps; it re-reads the clock on every pass and turns the elapsed
			// milliseconds into a Calendar so it can read the SECOND field.
			do {
				time = Calendar.getInstance().getTimeInMillis();
				c = Calendar.getInstance();
				c.setTimeInMillis(time - startTime);
			} while (c.get(Calendar.SECOND) < 2);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so starting an activity from here is allowed.
			goToMenu();
		}

	}

	public void goToMenu() {
		Intent intent = new Intent(getApplicationContext(),
				LoginActivity.class);
		WelComeActivity.this.startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back on the login screen
		// does not return here.
		WelComeActivity.this.finish();
	}

}
