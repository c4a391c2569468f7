/*
 * Builds the main screen as a SlidingMenu: the content layout sits in the centre and the menu
 * layouts on the left and right. One transaction then fills the three frames with EcouteFragment,
 * SlidingLeftFragment and SlidingRightFragment. The menu and title bar are kept in public statics
 * for other code, and the activity registers itself in ManageActivity.allActiviy.
 */
package org.eldelio.dictionnaire.activity;

import android.os.Bundle;
import android.view.View;

import com.ab.activity.AbActivity;
import com.ab.view.slidingmenu.SlidingMenu;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.fragment.EcouteFragment;
import org.eldelio.dictionnaire.fragment.SlidingLeftFragment;
import org.eldelio.dictionnaire.fragment.SlidingRightFragment;
import org.eldelio.dictionnaire.utils.ManageActivity;

/**
 * 主界面：中间是内容（先显示听力），左边菜单，右边栏目菜单
 */
public class SlidingMenuActivity extends AbActivity {

	public static SlidingMenu menu;
	public static View mAbTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageActivity.allActiviy.put("SlidingMenuActivity", this);

		View content = View.inflate(this, R.layout.slidingmenu_content, null);
		mAbTitleBar = content.findViewById(R.id.title_bar);
		menu = new SlidingMenu(this);
		menu.setContent(content);
		menu.setMenu(View.inflate(this, R.layout.slidingmenu_left, null));
		menu.setSecondaryMenu(View.inflate(this, R.layout.slidingmenu_right, null));
		// 60 dp converted to pixels; at density 2.0 this is 120 px left showing beside an open
		// menu.
		menu.setBehindOffset((int) (60 * getResources().getDisplayMetrics().density));
		setContentView(menu);

		// The frame ids are found only after setContentView(menu) has put the inflated layouts
		// into the activity.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new EcouteFragment())
				.replace(R.id.menu_frame, new SlidingLeftFragment())
				.replace(R.id.menu_frame_two, new SlidingRightFragment())
				.commit();
	}
}
