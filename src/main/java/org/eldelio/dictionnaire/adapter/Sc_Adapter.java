/*
 * Binds a list of Dict entries to single-line rows that show each entry's word in the Segoe UI
 * font from assets, reusing recycled rows through a view holder.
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
import org.eldelio.dictionnaire.entities.Dict;

public class Sc_Adapter extends BaseAdapter {
	ArrayList<Dict> list;
	Context context;
	Dict dict;
	private Typeface typeface;

	public Sc_Adapter(ArrayList<Dict> list,FragmentActivity activity) {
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
		dict = list.get(position);
		viewHold view = null;
		if (convertView == null) {
			view = new viewHold();
			convertView = View.inflate(context, R.layout.simpleline,null);
			view.tv=(TextView) convertView.findViewById(R.id.tv);
			// The typeface is loaded only when a new row is inflated and is kept in a shared
			// field. A recycled row is bound with whichever typeface was loaded last.
			typeface = Typeface.createFromAsset(context.getAssets(), "font/segoeui.ttf");
			convertView.setTag(view);
		} else 
			view = (viewHold) convertView.getTag();
		view.tv.setTypeface(typeface);
		view.tv.setText(dict.getWord());
		return convertView;
	}

	class viewHold {
		TextView tv;
	}
}
