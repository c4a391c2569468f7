/*
 * Shows each Dict entry's word in a one-line row drawn with the Segoe UI font from the app assets,
 * reusing recycled rows through a view holder kept in their tag.
 */
package org.eldelio.dictionnaire.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.entities.Dict;

public class DictionaryAdapter extends BaseAdapter {

	ArrayList<Dict> list = null;
	Dict dict;
	Context context;

	private Typeface typeface;

	public DictionaryAdapter(ArrayList<Dict> list, Context context) {
		this.list = list;
		this.context = context;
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

		viewHold view;
		dict = list.get(position);

		if (convertView == null) {
			view = new viewHold();
			convertView = View.inflate(context, R.layout.simpleline, null);
			view.tv = (TextView) convertView.findViewById(R.id.tv);
			// The font is read from assets only when a row is inflated and is kept in a shared
			// field, so recycled rows reuse the typeface loaded for the latest fresh row.
			typeface = Typeface.createFromAsset(context.getAssets(),
					"font/segoeui.ttf");
			convertView.setTag(view);
		} else {
			view = (viewHold) convertView.getTag();
		}

		// Typeface and text are set on every call because a recycled row still carries the
		// previous item's word.
		view.tv.setTypeface(typeface);
		view.tv.setText(dict.getWord());
		return convertView;
	}

	class viewHold {
		TextView tv;

	}

}
