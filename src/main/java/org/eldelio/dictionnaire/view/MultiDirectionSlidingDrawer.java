/*
 * A LinearLayout that toggles its second child between GONE and VISIBLE when its first child is
 * clicked. It tracks the state in opened and notifies optional listeners. The content appears
 * wherever the child order and orientation place it. The change is instant, with no slide
 * animation.
 */
package org.eldelio.dictionnaire.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 抽屉：第一个子视图是把手，第二个是内容。点把手打开或关上内容；
 * 内容在把手的哪一边由子视图的顺序和 orientation 决定（上下左右都可以）。
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {
	private View handle;
	private View content;
	private boolean opened;
	private OnDrawerOpenListener onDrawerOpenListener;
	private OnDrawerCloseListener onDrawerCloseListener;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = getChildAt(0);
		// The inflated XML needs at least two children; with fewer, getChildAt returns null and
		// this line throws. The drawer always starts closed.
		content = getChildAt(1);
		content.setVisibility(View.GONE);
		handle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners run after the visibility change, so they see the new state.
				if (opened) {
					opened = false;
					content.setVisibility(View.GONE);
					if (onDrawerCloseListener != null)
						onDrawerCloseListener.onDrawerClosed();
				} else {
					opened = true;
					content.setVisibility(View.VISIBLE);
					if (onDrawerOpenListener != null)
						onDrawerOpenListener.onDrawerOpened();
				}
			}
		});
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		onDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		onDrawerCloseListener = listener;
	}
}
