// Stand-in for AndBase's SlidingMenu (com.ab.view.slidingmenu): the content with a left menu and a right
// (secondary) menu beside it; showing a menu slides the content aside, showContent() brings it back.
package com.ab.view.slidingmenu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private final FrameLayout menu, secondaryMenu, content;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		menu = new FrameLayout(context);
		secondaryMenu = new FrameLayout(context);
		content = new FrameLayout(context);
		addView(menu);
		addView(secondaryMenu);
		addView(content);
		showContent();
	}

	/** How much of the content stays in sight beside an open menu, in pixels. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = offset;
		menu.setLayoutParams(lp);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.leftMargin = offset;
		secondaryMenu.setLayoutParams(lp);
	}

	public void setMenu(View view) {
		menu.removeAllViews();
		menu.addView(view);
	}

	public void setSecondaryMenu(View view) {
		secondaryMenu.removeAllViews();
		secondaryMenu.addView(view);
	}

	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	public void showMenu() {
		show(menu, getWidth() - behindOffset);
	}

	public void showSecondaryMenu() {
		show(secondaryMenu, behindOffset - getWidth());
	}

	public void showContent() {
		show(null, 0);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE || secondaryMenu.getVisibility() == VISIBLE;
	}

	private void show(View side, int contentX) {
		menu.setVisibility(side == menu ? VISIBLE : GONE);
		secondaryMenu.setVisibility(side == secondaryMenu ? VISIBLE : GONE);
		content.setTranslationX(contentX);
	}
}
