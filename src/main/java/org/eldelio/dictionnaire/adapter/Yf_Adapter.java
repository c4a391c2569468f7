/*
 * Binds Yufa entries to rows with a title and a level badge in Segoe UI. The row background
 * depends on the login flag in WelcomeActivity.spf1 and on the position, and the badge depends on
 * the entry's gid.
 */
package org.eldelio.dictionnaire.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.entities.Yufa;

public class Yf_Adapter extends BaseAdapter {
	ArrayList<Yufa> list;
	Context context;
	Yufa yufa;
	private Typeface typeface;

	public Yf_Adapter(ArrayList<Yufa> list,FragmentActivity activity) {
		super();
		this.list = list;
		this.context = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		yufa=list.get(position);
		viewHold view=null;
		if(convertView==null){
			view=new viewHold();
			convertView=View.inflate(context, R.layout.yufaitem, null);
			view.title=(TextView) convertView.findViewById(R.id.title);
			view.level=(TextView) convertView.findViewById(R.id.level);
			view.yfll=(LinearLayout) convertView.findViewById(R.id.yfll);
			
			// Loaded only when a row is inflated and kept in a shared field that recycled rows
			// reuse.
			typeface = Typeface.createFromAsset(context.getAssets(), "font/segoeui.ttf");
			convertView.setTag(view);
		}else{
			view=(viewHold) convertView.getTag();
		}
			view.title.setTypeface(typeface);
			view.level.setTypeface(typeface);
			view.title.setText(yufa.getTitle());
			// Logged-in users see every row with the normal selector. Otherwise rows after
			// position 5 get the second selector: positions 0 to 5, the first six, look normal and
			// position 6 onward differ.
			if(WelcomeActivity.spf1.getBoolean("isLogin", false)){
				view.yfll.setBackgroundResource(R.drawable.yyitemselector);
			}else{
				if(position>5){
					view.yfll.setBackgroundResource(R.drawable.yyitemselector2);
				}else{
					view.yfll.setBackgroundResource(R.drawable.yyitemselector);
				}
			}
			// Gid "1", "2" and "3" map to the low, middle and high badges with 初, 中 and 高. Any
			// other gid leaves the badge as a recycled row last set it, and a null gid throws.
			if(yufa.getGid().equals("1")){
				view.level.setBackgroundResource(R.drawable.yufa_level_low);
				view.level.setText("初");
			}else if(yufa.getGid().equals("2")){
				view.level.setBackgroundResource(R.drawable.yufa_level_middle);
				view.level.setText("中");
			}else if(yufa.getGid().equals("3")){
				view.level.setBackgroundResource(R.drawable.yufa_level_hight);
				view.level.setText("高");
			}
			return convertView;
	}
	class viewHold{
		TextView title;
		TextView level;
		LinearLayout yfll;
	}
}
