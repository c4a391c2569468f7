/*
 * Binds a list of CiHui entries to list rows that show the Chinese name, the French name and a
 * round avatar. When the list hands back a recycled row, getView reuses the view holder stored in
 * its tag; otherwise it inflates a new row. It then fills the two texts and asks ImageDownLoader
 * for the avatar. A bitmap returned at once is scaled and shown; otherwise the launcher icon stays
 * until the listener finds the row by its url tag and sets the scaled image.
 */
package org.eldelio.dictionnaire.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;

import java.util.ArrayList;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.entities.CiHui;
import org.eldelio.dictionnaire.fragment.FragmentCH;
import org.eldelio.dictionnaire.utils.FileUtils;
import org.eldelio.dictionnaire.utils.ImageDownLoader;
import org.eldelio.dictionnaire.view.CircleImage;

public class CiHui_Adapter extends BaseAdapter {
	ArrayList<CiHui> list = null;
	Context context;
	CiHui cihui;
	private ImageDownLoader mImageDownLoader;
	private Bitmap bitmap;
	private Typeface typeface;
	private String url;
	private AbHttpUtil mHttpUtil;
	private FileUtils fileUtils;

	public CiHui_Adapter(ArrayList<CiHui> list, FragmentActivity activity) {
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
	public View getView(final int position, View convertView, final ViewGroup parent) {

		viewHold view;
		// The current item, a new ImageDownLoader and a new FileUtils are all set on every call,
		// so these fields hold whatever belongs to the last row bound.
		cihui = list.get(position);
		mImageDownLoader = new ImageDownLoader(context);
		fileUtils=new FileUtils(context);
		
		// Child views are inflated and looked up only for a fresh row; the holder stored as the
		// tag spares those lookups each time the list recycles this view.
		if (convertView == null) {
			view = new viewHold();
			mHttpUtil = AbHttpUtil.getInstance(context);
			convertView = View.inflate(context, R.layout.cihui_listitem, null);
			view.headimg = (CircleImage) convertView.findViewById(R.id.headimg);
			view.listtitle = (TextView) convertView
					.findViewById(R.id.listitem_title);
			view.listothers = (TextView) convertView
					.findViewById(R.id.listitem_others);

			convertView.setTag(view);
		} else {
			view = (viewHold) convertView.getTag();
		}

		view.listtitle.setText(cihui.getNameCN());
		view.listothers.setText(cihui.getNameFRA());
		url = "http://app-server.example/uploads/avatar/"
				+ cihui.getPicture();
		// Tagging the image view with its url lets the later listener find it under parent; a
		// recycled row gets a new tag, so a late result for its old url matches no view and is
		// dropped.
		view.headimg.setTag(url);

		bitmap = mImageDownLoader.downloadImage(url,
				new ImageDownLoader.onImageLoaderListener() {

					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						ImageView imgv = (ImageView) parent
								.findViewWithTag(url);
						if (imgv != null && bitmap != null) {
							
							imgv.setImageBitmap(small(bitmap));
						}
					}

					// scales the image to an eighth of the screen width
					private Bitmap small(Bitmap bitmap) {
						Matrix matrix = new Matrix();
						matrix.postScale(FragmentCH.screenWidth / 8.0F / bitmap.getWidth(),
								FragmentCH.screenWidth / 8.0F / bitmap.getHeight());
						Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
								bitmap.getHeight(), matrix, true);
						return resizeBmp;
					}
				});
		// A non-null return is used straight away; null means no bitmap is ready yet, so the
		// launcher icon shows until the listener fires.
		if (bitmap != null) {
			view.headimg.setImageBitmap(small(bitmap));
		} else {
			view.headimg.setImageDrawable(view.headimg.getResources().getDrawable(R.drawable.ic_launcher));
		}

		return convertView;

	}
	/**
	 * Scales each axis separately to screenWidth / 8 pixels, so the result is square whatever the
	 * source shape; with screenWidth 1080, a 270x135 bitmap gets factors 0.5 and 1.0 and becomes
	 * 135x135.
	 */
	private Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(FragmentCH.screenWidth / 8.0F / bitmap.getWidth(),
				FragmentCH.screenWidth / 8.0F / bitmap.getHeight());
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	/**
	 * Holds one row's child views; it is stored as the row's tag.
	 */
	class viewHold {

		CircleImage headimg;
		TextView listtitle;
		TextView listothers;

	}

}
