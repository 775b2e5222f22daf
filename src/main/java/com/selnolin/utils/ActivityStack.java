/*
 * Keeps one shared list that screens join through pushActivity. Only the pop methods remove
 * entries, so a screen that finishes by itself stays listed until the next pop.
 */
package com.selnolin.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens that push themselves here can be closed together.
 */
public class ActivityStack {

	private static ActivityStack instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityStack getScreenManager() {
		if (instance == null) instance = new ActivityStack();
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every pushed screen. */
	public void popAllActivitys() {
		// Copy, then clear, so the loop is not disturbed by changes to the list.
		List<Activity> all = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity a : all) a.finish();
	}

	/** Finishes every pushed screen except those of the given class. */
	public void popAllActivityExceptOne(Class<?> cls) {
		// Looping over a copy lets remove run without a concurrent-modification error.
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (!cls.isInstance(a)) {
				activities.remove(a);
				a.finish();
			}
		}
	}
}
