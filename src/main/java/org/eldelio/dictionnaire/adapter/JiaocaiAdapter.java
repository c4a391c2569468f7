/*
 * Adapts a list of Jiaocai textbooks to rows that show a cover image, a title, an article count
 * and a VIP badge. getView reuses a recycled row's holder and builds the cover url from the item's
 * picture path. It shows a cover returned at once by ImageDownLoader, or a default image, and lets
 * the download listener set the cover later on the row whose tag still matches that url. The
 * holder lives in a field, so it refers to the last row bound.
 */
package org.eldelio.dictionnaire.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;

import java.util.ArrayList;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.entities.Jiaocai;
import org.eldelio.dictionnaire.utils.ImageDownLoader;

public class JiaocaiAdapter extends BaseAdapter {
	viewHold view = null;
	private String url;
	private AbHttpUtil httputil;
	private ImageDownLoader mImageDownLoader;
	private Bitmap bitmap;
	private ArrayList<Jiaocai> jiaocai_arraylist;
	private Context context;
	private Jiaocai jiaocai;

	public JiaocaiAdapter(Context context, ArrayList<Jiaocai> jiaocai_arraylist) {
		this.context = context;
		this.jiaocai_arraylist = jiaocai_arraylist;
	}

	@Override
	public int getCount() {
		return jiaocai_arraylist.size();
	}

	@Override
	public Object getItem(int position) {

		return jiaocai_arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// An AbHttpUtil instance and a new ImageDownLoader are fetched on every bind and kept only
		// in these fields.
		jiaocai = jiaocai_arraylist.get(position);
		httputil = AbHttpUtil.getInstance(context);
		mImageDownLoader = new ImageDownLoader(context);
		if (convertView == null) {
			view = new viewHold();
			convertView = View.inflate(context, R.layout.itemjiaocai2, null);
			view.jiaocaiimg = (ImageView) convertView
					.findViewById(R.id.jiaocaibookimg);
			view.jiaocaititle = (TextView) convertView
					.findViewById(R.id.jiaocaititle);
			view.jiaocaiintro = (TextView) convertView
					.findViewById(R.id.jiaocaiintro);
			view.jiaocaidate = (TextView) convertView
					.findViewById(R.id.jiaocaidate);
			view.jiaocaixiazai = (TextView) convertView
					.findViewById(R.id.jiaocaidownload);
			view.vip_flag = (ImageView) convertView.findViewById(R.id.vip_flag);
			convertView.setTag(view);
		} else {
			view = (viewHold) convertView.getTag();
		}

		url = "http://app-server.example/" + jiaocai.getPicture();
		
		// The url tag is how the listener finds this row's image under parent; once the row is
		// recycled and retagged, a late download for the old url matches no view and is ignored.
		view.jiaocaiimg.setTag(url);
		bitmap = mImageDownLoader.downloadImage(url,
				new ImageDownLoader.onImageLoaderListener() {

					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						ImageView imgv = (ImageView) parent
								.findViewWithTag(url);
						if (imgv != null && bitmap != null) {
							imgv.setImageBitmap(bitmap);
						}
					}
				});
		// A null result from downloadImage means no bitmap is ready yet, so the default cover
		// stays until the listener fires.
		if (bitmap != null) {
			view.jiaocaiimg.setImageBitmap(bitmap);
		} else {
			view.jiaocaiimg.setImageDrawable(view.jiaocaiimg.getResources()
					.getDrawable(R.drawable.ecoute_default));
		}

		view.jiaocaititle.setText(jiaocai.getTitle());
		// Shows the article count, so a count of 12 gives 共12篇.
		view.jiaocaidate.setText("共" + jiaocai.getNum() + "篇");
		
		Log.e("hahaha", jiaocai.getTitle());
		// The badge appears only when the VIP value is exactly "1". Visibility is set both ways
		// because a recycled row may still show the previous item's badge.
		if (jiaocai.getIsVip().equals("1")) {
			view.vip_flag.setVisibility(View.VISIBLE);
		} else {
			view.vip_flag.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Child views of one row, kept in the row's tag.
	 */
	class viewHold {

		ImageView jiaocaiimg;
		TextView jiaocaititle;
		ImageView vip_flag;
		TextView jiaocaiintro, jiaocaidate, jiaocaixiazai;

	}

}
