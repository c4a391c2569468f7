/*
 * Fills list rows with each Ecoute item's French and Chinese names and a circular icon picked from
 * a fixed drawable table by row position. Rows are recycled through a holder kept in the view's
 * tag, and the texts and icon are reset on every bind.
 */
package org.eldelio.dictionnaire.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.entities.Ecoute;
import org.eldelio.dictionnaire.view.CircleImageView;

public class EcouteAdapter extends BaseAdapter {
	private ArrayList<Ecoute> list;
	private Ecoute ecoute;
	private Context context;
	/**
	 * Icons are indexed by list position: position 0 gets texte, position 1 gets actualite, and
	 * position 2 gets litterature.
	 */
	private int [] myimage = new int[]{R.drawable.texte,
			R.drawable.actualite,
			R.drawable.litterature};
	
	public EcouteAdapter(Context context, ArrayList<Ecoute> list){
		this.list=list;
		this.context=context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		viewHold holder;
		ecoute = list.get(pos);
		if (view == null) {
			holder = new viewHold();
			view = View.inflate(context, R.layout.ecoute_listitem, null);
			holder.fname = (TextView) view.findViewById(R.id.fname);
			holder.cname = (TextView) view.findViewById(R.id.cname);
			holder.circleimage = (CircleImageView) view.findViewById(R.id.ecoute_circleview);

			view.setTag(holder);
		} else {
			holder = (viewHold) view.getTag();
		}

		holder.fname.setText(ecoute.getFname());
		holder.cname.setText(ecoute.getCname());
		// The icon depends only on the position and not on the item, so reordering the list leaves
		// each icon in the same row slot.
		holder.circleimage.setBackgroundResource(myimage[pos]);//imageView
		return view;
	}

	class viewHold {
		TextView fname;
		TextView cname;
		CircleImageView circleimage;
	}
}
