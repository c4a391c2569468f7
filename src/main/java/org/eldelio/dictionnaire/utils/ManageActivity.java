/*
 * A static map from name to Activity, shared across the app. Callers put and remove entries
 * themselves, and getActivity returns null for an unknown name.
 */
package org.eldelio.dictionnaire.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录打开的Activity，退出时逐个关闭
 */
public class ManageActivity {

	public static Map<String, Activity> allActiviy = new HashMap<String, Activity>();

	public static Activity getActivity(String name) {
		return allActiviy.get(name);
	}
}
