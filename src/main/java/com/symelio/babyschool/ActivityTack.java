package com.symelio.babyschool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, oldest first. BaseActivity adds each screen when it is created and
 * removes it when it is destroyed.
 */
public class ActivityTack {
	private static ActivityTack instance = new ActivityTack();

	public List<Activity> activityList = new ArrayList<Activity>();

	private ActivityTack() {
	}

	public static ActivityTack getInstanse() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Only forgets the screen (for onDestroy).
	 */
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Forgets the screen and closes it.
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activityList.remove(activity);
			activity.finish();
		}
	}

	/**
	 * Closes every tracked screen.
	 */
	public void exit() {
		List<Activity> all = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : all) {
			activity.finish();
		}
	}
}
