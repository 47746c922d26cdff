package com.symelio.babyschool.util;

import android.content.Context;

/**
 * Looks up resources by name, for the picker screens that name their layout, views and texts
 * as strings. init must be given a Context before the first lookup.
 */
public class Res {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	private static int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static int getLayoutID(String name) {
		return getId(name, "layout");
	}

	public static int getWidgetID(String name) {
		return getId(name, "id");
	}

	public static String getString(String name) {
		return context.getResources().getString(getId(name, "string"));
	}
}
