/*
 * Builds the left sliding-menu panel. On creation, if a network is active, it loads a background
 * picture whose path the server names and a fixed picture from the site; otherwise it falls back
 * to bundled drawables. A touch listener on the root layout measures horizontal fling speed per
 * gesture. A right-to-left fling faster than VELOCITY shows the menu content through
 * SlidingMenuActivity.menu.
 */
package org.eldelio.dictionnaire.fragment;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.utils.ImageDownLoader;

public class SlidingLeftFragment extends Fragment {

	ImageView leftpic;
	ImageView backpic;
	RelativeLayout rl;
	/**
	 * Obtained on ACTION_DOWN and recycled on ACTION_UP, so one tracker spans one gesture.
	 */
	private VelocityTracker velocityTracker;
	FragmentTransaction transaction;
	/**
	 * Holds what downloadImage returned immediately for the latest request; both loaders write
	 * this same field.
	 */
	Bitmap bitmap;
	Bitmap bitmap2;
	private ImageDownLoader mImageDownLoader = null;
	private AbHttpUtil mAbHttpUtil=null;
	
	/**
	 * Fling threshold in pixels per second, since computeCurrentVelocity is called with a 1000 ms
	 * unit.
	 */
	private static final int VELOCITY = 300;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sliding_left_menu, container,
				false);
		mImageDownLoader = new ImageDownLoader(getActivity());
		leftpic = (ImageView) view.findViewById(R.id.leftpic);
		backpic = (ImageView) view.findViewById(R.id.backpic);
		rl = (RelativeLayout) view.findViewById(R.id.rl);
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		// Both downloads start during view creation, after the ImageViews they write into have
		// been found.
		img_download_rl();
		img_download();
		rl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A DOWN that finds a tracker already present reuses it rather than obtaining
					// another.
					if (velocityTracker == null) {
						velocityTracker = VelocityTracker.obtain();
						velocityTracker.addMovement(event);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (velocityTracker != null) {
						velocityTracker.addMovement(event);
					}
					break;
				case MotionEvent.ACTION_UP:
					// Stays 0 when no tracker exists, which matches neither fling branch.
					int velocityX = 0;
					if (velocityTracker != null) {
						velocityTracker.addMovement(event);
						velocityTracker.computeCurrentVelocity(1000);
						// 取得x轴方向的速率
						velocityX = (int) velocityTracker.getXVelocity();
					}

					// Example: -450 px/s is below -300 and shows the content, while +450 px/s
					// enters the first branch, which does nothing. Anything from -300 to 300 is
					// ignored.
					if (velocityX > VELOCITY) {
						// 由左向右滑动

					} else if (velocityX < -VELOCITY) {
						// 由右向左滑动
						SlidingMenuActivity.menu.showContent();
					}
					// Returns the tracker after each gesture; the next DOWN obtains a fresh one.
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;
				}
				// Consuming every event keeps the MOVE and UP events of the gesture coming to this
				// listener.
				return true;
			}
		});
		return view;
	}
	
	/**
	 * Asks the server for position "2" and loads the named picture into backpic; with no active
	 * network, backpic gets the bundled lefti_c background instead.
	 */
	private void img_download_rl() {
		 ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
       	 NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
   		 if (mNetworkInfo != null) {

            AbRequestParams params = new AbRequestParams();
            params.put("position", "2");
            mAbHttpUtil.setDebug(true);
            mAbHttpUtil.post("http://french-dictionary.example/app_back" , params,
                    new AbStringHttpResponseListener() {

                        // 获取数据成功会调用这里
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            JSONObject jobj=null;
                            try {
                                JSONArray ja=new JSONArray(content);
                                // Each element overwrites picurl, so only the last object's
                                // picture is used; an empty array leaves the previous value in
                                // place before the site prefix is added.
                                for (int i=0;i<ja.length();i++) {
                                    jobj=ja.getJSONObject(i);
	                                picurl= jobj.getString("picture");
                                }

                              	picurl="http://french-dictionary.example/"+picurl;
                            	Log.e("hahahahhaha", picurl);

                               	// A non-null return is shown at once; on a null return, lefti_c is
                               	// shown, and the listener sets the bitmap if it later delivers
                               	// one.
                               	bitmap = mImageDownLoader.downloadImage(picurl, new ImageDownLoader.onImageLoaderListener() {
    								@Override
    								public void onImageLoader(Bitmap bitmap, String url) {

    									if (backpic != null && bitmap != null) {

    										backpic.setImageBitmap(bitmap);
     									}
    								}
    							});
                              			
                           		if (bitmap != null) {
                        			backpic.setImageBitmap(bitmap);
                    			} else {  
                    				
                    				backpic.setImageDrawable(backpic.getResources()
    										.getDrawable(R.drawable.lefti_c));
                    			}
  
                            } catch (JSONException e) {
                                    e.printStackTrace();
                            }

                        }

                        // 失败，调用
                        @Override
                        public void onFailure(int statusCode, String content,
                                Throwable error) {
                                super.onFailure(statusCode, content, error);
                                Toast.makeText(getActivity(), "网络异常",
                                                Toast.LENGTH_SHORT).show();
                        }

                });   		    		 
  			 }else{
				 backpic.setBackgroundResource(R.drawable.lefti_c);

			 }
		
	}
	 /**
	  * Relative picture path from the position "2" reply, turned into a full address just before
	  * download.
	  */
	 private String picurl;

	/**
	 * Same pattern as img_download_rl but with a fixed image path and no server lookup; without
	 * network, leftpic gets R.drawable.wechat as background.
	 */
	private void img_download() {
		 ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
         NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		 if (mNetworkInfo != null) {
             String pic_url = "http://french-dictionary.example/" + "static/img/common/weixin.jpg";
           	 	bitmap = mImageDownLoader.downloadImage(pic_url, new ImageDownLoader.onImageLoaderListener() {
				@Override
				public void onImageLoader(Bitmap bitmap, String url) {
					if (leftpic != null && bitmap != null) {
						leftpic.setImageBitmap(bitmap);
					}
				}
			});
			// lefti_c stands in whenever no bitmap came back at once; the listener replaces it if
			// it delivers one.
			if (bitmap != null) {
				leftpic.setImageBitmap(bitmap);
			} else {
				leftpic.setImageDrawable(leftpic.getResources()
						.getDrawable(R.drawable.lefti_c));
			}  
		 }else{

			 leftpic.setBackgroundResource(R.drawable.wechat);
		 }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

}
