/*
 * Exposes the screen width in pixels, read once from the system display metrics when the class
 * loads.
 */
package org.eldelio.dictionnaire.fragment;

import android.content.res.Resources;
import android.support.v4.app.Fragment;

/**
 * 词汇页：CiHui_Adapter 按屏幕宽度缩放头像。
 */
public class FragmentCH extends Fragment {
	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels; // 屏幕宽度（像素）
}
