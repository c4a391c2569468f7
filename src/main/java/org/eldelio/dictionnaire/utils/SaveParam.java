/*
 * Keeps one flag in the private preferences file "shortcut": save writes "1" under the key flag,
 * and get returns that value or an empty string if it was never saved.
 */
package org.eldelio.dictionnaire.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记住是否已创建桌面快捷方式
 */
public class SaveParam {

	private static final String FILE = "shortcut";

	/** 已创建返回"1"，未创建返回"" */
	public static String getShorCutFlag(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
				.getString("flag", "");
	}

	public static void saveShorCutFlag(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE,
				Context.MODE_PRIVATE).edit();
		editor.putString("flag", "1");
		// commit writes synchronously before returning.
		editor.commit();
	}
}
