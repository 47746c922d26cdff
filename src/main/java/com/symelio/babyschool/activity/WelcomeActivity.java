/*
 * Chooses the first screen at start-up. If the main activity already exists, it goes straight
 * there. Otherwise it shows the welcome layout, starts user initialisation and schedules a
 * runnable that opens MainActivity when initialisation reported 1 and LoginActivity otherwise. A
 * 15-second fallback runs if no callback arrives; Val is then still 0, so the login screen opens.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.symelio.babyschool.ActivityTack;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;

public class WelcomeActivity extends Activity {

	Context context;
	/**
	 * Result code from initUser; only 1 leads to the main screen.
	 */
	int Val =0;
	private Handler handler1 = new Handler();
	private Runnable runnable1 = new Runnable() {

		@Override
		public void run() {
			handler1.removeCallbacks(runnable1);
			Intent intent = new Intent();
			if(Val ==1)
				intent.setClass(context, MainActivity.class);
			else
				intent.setClass(context, LoginActivity.class);
			startActivity(intent);
			finish();

		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable stops it from starting a screen after this activity is
		// destroyed.
		handler1.removeCallbacks(runnable1);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(MainActivity.getContext()!=null)
		{		
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.fragment_pager);
		// When tracked activities exist, the first is popped and initialisation is skipped.
		if(ActivityTack.getInstanse().activityList.size() > 0)
		{
			ActivityTack.getInstanse().popActivity(ActivityTack.getInstanse().activityList.get(0));
			return ;
		}
		setContentView(R.layout.activity_welcome);
		context = this;
		try {
			this.handler1.removeCallbacks(this.runnable1);
			this.handler1.postDelayed(this.runnable1, (long) 15000);
			XHDBizProxy.initUser(this, new AfterInvoker() {
				
				@Override
				public void afterInvoker(int retVal, Object ret) {
					Val = retVal;
					if (WelcomeActivity.this.isFinishing())
						return;
					// Replaces the 15-second fallback with a 2-second delay once initialisation
					// answers.
					WelcomeActivity.this.handler1.removeCallbacks(WelcomeActivity.this.runnable1);
					WelcomeActivity.this.handler1.postDelayed(WelcomeActivity.this.runnable1, (long) 2000);
				}
				});
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
}
