/*
 * Shows lyric lines held in a TreeMap keyed by position. The row whose position equals
 * Jiaocai_AudioActivity2.lrcIndex is marked selected, so the layout's selected-state styling can
 * set it apart. The highlight only moves when rows are rebound after lrcIndex changes.
 */
package org.eldelio.dictionnaire.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.TreeMap;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.Jiaocai_AudioActivity2;
import org.eldelio.dictionnaire.entities.LyricObject;

public class XinwenLyricAdapter extends BaseAdapter {
	private TreeMap<Integer, LyricObject> lrc_map;
	private Context context;
	private Typeface typeface;

	public XinwenLyricAdapter(Context context,
			TreeMap<Integer, LyricObject> lrc_map) {
		super();
		this.context = context;
		this.lrc_map = lrc_map;
	}

	@Override
	public int getCount() {
		return lrc_map.size();
	}

	@Override
	public Object getItem(int position) {
		// The int position is autoboxed to an Integer key, so this returns null when no line is
		// stored under that key.
		return lrc_map.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Arial is loaded from assets on every bind, whether the row is new or recycled.
		typeface = Typeface.createFromAsset(context.getAssets(), "font/Arial.ttf");
		// getCount uses the map size, so keys are expected to run from 0 to size-1. A gap gives
		// null here, and temp.lrc then throws NullPointerException.
		LyricObject temp = lrc_map.get(position);
		viewHold view;
		if(convertView==null){
			view=new viewHold();
			convertView=View.inflate(context, R.layout.itemaudio, null);
			view.lyric_tv=(TextView) convertView.findViewById(R.id.tv_audio);
			convertView.setTag(view);
		}else{
			view=(viewHold) convertView.getTag();
		}
		view.lyric_tv.setText(temp.lrc);
		view.lyric_tv.setTypeface(typeface);
		// Both branches set size 16, so only the selected state differs between the current line
		// and the others.
		if (position == Jiaocai_AudioActivity2.lrcIndex) {
			view.lyric_tv.setTextSize(16);
			view.lyric_tv.setSelected(true); // 设置当前播放歌词样式
		} else {// 非当前歌词
			view.lyric_tv.setTextSize(16);
			view.lyric_tv.setSelected(false); // 设置非当前播放歌词样式
		}
		return convertView;
	}
	class viewHold{
		TextView lyric_tv;
	}
}
