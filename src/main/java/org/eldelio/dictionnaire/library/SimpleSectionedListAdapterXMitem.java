/*
 * Inherits from SimpleSectionedListAdapter_yyitem, so header rows are never clickable. It only
 * adds its own Section subclass and passes construction straight through.
 */
package org.eldelio.dictionnaire.library;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * 一个字母的姓名列表（FragmentXmItem）的分组适配器：与 SimpleSectionedListAdapter_yyitem 相同，分组标题只显示字母和总数。
 */
public class SimpleSectionedListAdapterXMitem extends SimpleSectionedListAdapter_yyitem {

	/**
	 * Builds the same three fields as the base Section.
	 */
	public static class Section extends SimpleSectionedListAdapter.Section {
		public Section(int firstPosition, String title, int total) {
			super(firstPosition, title, total);
		}
	}

	public SimpleSectionedListAdapterXMitem(Context context, BaseAdapter baseAdapter,
			int sectionResourceId, int[] ids, int type) {
		super(context, baseAdapter, sectionResourceId, ids, type);
	}
}
