/*
 * Reuses the base header rendering and then strips click handling from header rows, so a header
 * never opens a section, even when type is 1.
 */
package org.eldelio.dictionnaire.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 一个字母的谚语列表（FragmentYy2Item）的分组适配器：与 SimpleSectionedListAdapter 相同，但分组标题就是当前这个字母，
 * 只显示字母和总数，点击不再打开别的界面。
 */
public class SimpleSectionedListAdapter_yyitem extends SimpleSectionedListAdapter {

	public SimpleSectionedListAdapter_yyitem(Context context, BaseAdapter baseAdapter,
			int sectionResourceId, int[] ids, int type) {
		super(context, baseAdapter, sectionResourceId, ids, type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// super.getView may just have attached a listener. setOnClickListener makes a view
		// clickable, so clearing the listener also needs setClickable(false) to stop the header
		// reacting to taps.
		if (isItemViewTypePinned(getItemViewType(position))) {
			view.setOnClickListener(null);
			view.setClickable(false);
		}
		return view;
	}
}
