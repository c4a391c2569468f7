/*
 * Shows the stored user name and handles two buttons. One clears the login flag, puts a login
 * screen in the content frame and a fresh left menu in the menu frame, then opens the sliding
 * menu; the other only opens the sliding menu. Views are looked up in onCreateView and their
 * listeners attached in onActivityCreated, which runs afterward.
 */
package org.eldelio.dictionnaire.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;

public class FragmentTuichu extends Fragment {
		private Button tuichu;
		private TextView tv;
		private TextView name;
		private ImageView back;
		View view;
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.failure, null);
		init();
		return view;

	}
	private void init() {
		tv = (TextView) view.findViewById(R.id.failure);
		tuichu = (Button) view.findViewById(R.id.tuichu);
		name = (TextView) view.findViewById(R.id.name);
		// Falls back to an empty name when nothing is stored under "name1".
		name.setText(WelcomeActivity.spf1.getString("name1", ""));
		back=(ImageView) view.findViewById(R.id.main_homePageBtn);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 退出监听器
		tuichu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WelcomeActivity.editor1.putBoolean("isLogin", false);
				// commit writes the cleared flag synchronously, so screens that check isLogin
				// right after this see the user as logged out.
				WelcomeActivity.editor1.commit();
				FragmentManager fm =getActivity().getSupportFragmentManager();
				FragmentTransaction trans =fm.beginTransaction();
				trans.replace(R.id.content_frame,new LoginFragment());
				trans.commit();
				// The login fragment and a rebuilt left menu go in through two separate
				// transactions on the same fragment manager.
				FragmentManager fm2 = getActivity().getSupportFragmentManager();
				FragmentTransaction trans2 = fm2.beginTransaction();
				trans2.replace(R.id.menu_frame,new SlidingLeftFragment());
				trans2.commit();
				SlidingMenuActivity.menu.showMenu();
			}
		});
		// 返回监听器
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SlidingMenuActivity.menu.showMenu();
				
			}
		});
	}
}
