/*
 * Holds the Context passed to the constructor and exposes nothing else.
 */
package org.eldelio.dictionnaire.utils;

import android.content.Context;

/**
 * 文件工具，持有所在的 Context。
 */
public class FileUtils {
	private Context context;

	public FileUtils(Context context) {
		this.context = context;
	}
}
