/*
 * Adapts a list of maps to menu cells: each map's "res" must hold an Integer drawable id and "con"
 * a String, bound to the icon and label of main_menu_item. A ViewHolder kept in the view's tag
 * means findViewById runs only when a cell is first inflated.
 */
package org.eldelio.dictionnaire.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.eldelio.dictionnaire.R;

/**
 * 右菜单的栏目格子：图标（"res"）和名称（"con"）
 */
public class MainMenuAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;

	public MainMenuAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.main_menu_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
			holder.text = (TextView) convertView.findViewById(R.id.menu_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = data.get(position);
		// A missing "res" gives null, and unboxing it throws, so every map needs both keys.
		holder.icon.setImageResource((Integer) item.get("res"));
		holder.text.setText((String) item.get("con"));
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
