/*
 * Binds XinMing entries to rows that show the French and Chinese forms, a gender mark and a
 * background chosen per entry, with all text in Segoe UI loaded from assets. A view holder saves
 * the lookups when rows are recycled.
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
import org.eldelio.dictionnaire.entities.XinMing;

public class Xm_Adapter extends BaseAdapter {
	ArrayList<XinMing> list;
	Context context;
	XinMing xm;
	private Typeface typeface;

	public Xm_Adapter(ArrayList<XinMing> list,FragmentActivity activity) {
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
		xm = list.get(position);
		viewHold view = null;
		if (convertView == null) {
			view = new viewHold();
			convertView = View.inflate(context, R.layout.xinmingitem, null);
			view.fy = (TextView) convertView.findViewById(R.id.fyxm);
			view.cy = (TextView) convertView.findViewById(R.id.chxm);
			view.xb = (TextView) convertView.findViewById(R.id.xb);
			view.ly=(LinearLayout) convertView.findViewById(R.id.info);

			// Loaded only for newly inflated rows and kept in a shared field, so recycled rows
			// reuse the last typeface loaded.
			typeface = Typeface.createFromAsset(context.getAssets(),
					"font/segoeui.ttf");
			convertView.setTag(view);
		} else {
			view = (viewHold) convertView.getTag();
		}
		view.fy.setTypeface(typeface);
		view.fy.setText(xm.getFr());
		view.cy.setTypeface(typeface);
		view.cy.setText(xm.getCh());
		view.xb.setTypeface(typeface);
		// Genre "1" shows 女 and "2" shows 男. Any other value clears the text, so a recycled row
		// does not keep the previous entry's mark. A null genre throws NullPointerException.
		if(xm.getGenre().equals("1")){
			view.xb.setText("女");
		}else if(xm.getGenre().equals("2")){
			view.xb.setText("男");
		}else{
			view.xb.setText("");
		}
		// getColor() is used as a resource id. Every entry sets its own, so a recycled row is
		// always repainted.
		view.ly.setBackgroundResource(xm.getColor());
		return convertView;
	}

	class viewHold {
		TextView cy;
		TextView fy;
		TextView xb;
		LinearLayout ly;
	}
}
