/*
 * Binds Yanyu entries to rows that show the French and Chinese text in Segoe UI loaded from
 * assets, caching each row's two text views in a holder for reuse.
 */
package org.eldelio.dictionnaire.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.entities.Yanyu;

public class Yy_Adapter extends BaseAdapter {
	ArrayList<Yanyu> list;
	Context context;
	Yanyu yanyu;
	private Typeface typeface;

	public Yy_Adapter(ArrayList<Yanyu> list,FragmentActivity activity) {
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
		yanyu=list.get(position);
		viewHold view=null;
		if(convertView==null){
			view=new viewHold();
			convertView=View.inflate(context, R.layout.yanyuitem, null);
			view.fy=(TextView) convertView.findViewById(R.id.fy);
			view.cy=(TextView) convertView.findViewById(R.id.cy);
			
			// The typeface is loaded only when a new row is inflated. Recycled rows reuse whatever
			// the shared field last held.
			typeface = Typeface.createFromAsset(context.getAssets(), "font/segoeui.ttf");
			convertView.setTag(view);
		}else{
			view=(viewHold) convertView.getTag();
		}
			view.fy.setTypeface(typeface);
			view.fy.setText(yanyu.getFrench());
			view.cy.setTypeface(typeface);
			view.cy.setText(yanyu.getChinese());
			return convertView;
	}
	class viewHold{
		TextView fy;
		TextView cy;
	}
}
