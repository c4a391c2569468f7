/*
 * Static checks of external storage and network state.
 */
package org.eldelio.dictionnaire.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * 存储卡和网络状态
 */
public class Common {

	/** 是否有存储卡 */
	public static boolean isExistSdCard() {
		// Only the fully mounted state counts; read-only and other states give false.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/** 网络是否可用 */
	public static boolean getNetIsAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which gives false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
