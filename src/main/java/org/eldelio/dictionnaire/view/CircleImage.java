/*
 * Draws the same circle as CircleImageView, but sets the border width to 0 after the parent
 * constructor, so no ring is drawn.
 */
package org.eldelio.dictionnaire.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表里的小圆形图片，不带白边
 */
public class CircleImage extends CircleImageView {

	public CircleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderWidth = 0;
	}
}
