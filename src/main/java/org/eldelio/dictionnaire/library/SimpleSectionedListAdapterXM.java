/*
 * Keeps the base behaviour, including opening headers only when type is 1, but a header click
 * opens a FragmentXmItem with the section's title and total.
 */
package org.eldelio.dictionnaire.library;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

import org.eldelio.dictionnaire.fragment.FragmentXmItem;

/**
 * 法语姓名按字母分组的适配器：与 SimpleSectionedListAdapter 相同，点击分组标题打开该字母的姓名列表 FragmentXmItem。
 */
public class SimpleSectionedListAdapterXM extends SimpleSectionedListAdapter {

	/**
	 * Adds nothing to the base Section; setSections handles instances as the base type.
	 */
	public static class Section extends SimpleSectionedListAdapter.Section {
		public Section(int firstPosition, String title, int total) {
			super(firstPosition, title, total);
		}
	}

	public SimpleSectionedListAdapterXM(Context context, BaseAdapter baseAdapter,
			int sectionResourceId, int[] ids, int type) {
		super(context, baseAdapter, sectionResourceId, ids, type);
	}

	@Override
	protected Fragment sectionFragment(SimpleSectionedListAdapter.Section section) {
		return new FragmentXmItem(section.title.toString(), section.total);
	}
}
