/*
 * Builds the grid of weekly vocabulary tiles: each Shoucang item becomes a tile labelled with its
 * week number and its count of new words, tinted with a colour chosen by position. Recycled tiles
 * reuse the holder stored in their tag, and the font is loaded from assets only when a tile is
 * first inflated. The latest loaded typeface is kept in a field and applied to every tile.
 */
package org.eldelio.dictionnaire.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.entities.Shoucang;

public class GridViewAdapter extends BaseAdapter {

	Context context;
	ArrayList<Shoucang> list;
	Shoucang shoucang;
	private Typeface typeface;
	int []colors;

	public GridViewAdapter(ArrayList<Shoucang> arrayList, FragmentActivity activity) {
		this.list = arrayList;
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
		// The colour table is rebuilt on each call, and the position indexes it directly, so tile
		// 0 uses color1 and tile 7 uses color8.
		colors = new int[] { R.color.color1,R.color.color2,
				R.color.color3,R.color.color4,R.color.color5,
				R.color.color6,R.color.color7,R.color.color8
		};
		viewHold view;
		shoucang = list.get(position);
		if (convertView == null) {
			view = new viewHold();
			convertView = View.inflate(context, R.layout.scitem, null);
			view.fr = (FrameLayout) convertView.findViewById(R.id.frame_sc);
			view.im=(ImageView) convertView.findViewById(R.id.week);
			view.tv = (TextView) convertView.findViewById(R.id.scNum);
			typeface = Typeface.createFromAsset(context.getAssets(),
					"font/segoeui.ttf");
			convertView.setTag(view);
		} else {
			view = (viewHold) convertView.getTag();
		}
		view.tv.setTypeface(typeface);
		// Week numbers are 1-based: position 0 gives "-Semaine1", followed on a second line by the
		// label and the item's number.
		view.tv.setText("-Semaine"+(position+1)+"\n生词："+ shoucang.getNumber());
		view.fr.setBackgroundResource(colors[position]);

		return convertView;
	}

	class viewHold {

		TextView tv;
		ImageView im;
		FrameLayout fr;

	}

}
