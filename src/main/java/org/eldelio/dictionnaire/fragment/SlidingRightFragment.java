/*
 * Builds the right-hand sliding menu, which has a login header with the user's avatar and name, a
 * server-supplied header picture, and a six-item grid that swaps fragments into the host
 * activity's content frame. onCreateView builds the grid data, binds the views and starts the
 * picture request. onActivityCreated then wires the click and swipe listeners onto views that init
 * has already found. Login state is read from WelcomeActivity.spf1 each time it is needed. A
 * receiver registered in onAttach and removed in onDetach refreshes the header when "in" or "out"
 * broadcasts arrive.
 */
package org.eldelio.dictionnaire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.LoginActivity;
import org.eldelio.dictionnaire.activity.MyAccountActivity;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.adapter.MainMenuAdapter;
import org.eldelio.dictionnaire.utils.AsyncImageLoader;
import org.eldelio.dictionnaire.utils.ImageDownLoader;
import org.eldelio.dictionnaire.view.CircleImageView;

public class SlidingRightFragment extends Fragment {

	private GridView gv_right_menu;
	/**
	 * Each grid entry is a map with "res" holding a drawable id and "con" holding a label string,
	 * and MainMenuAdapter consumes the list. The list order fixes which grid position opens which
	 * screen in onItemClick.
	 */
	private List<Map<String, Object>> data;
	private MainMenuAdapter mainMenuAdapter;
	private View view;
	private RelativeLayout ly;
	private CircleImageView img;
	private Button settings;

	private AbHttpUtil mAbHttpUtil;
	private String picurl;
	private ImageDownLoader mImageDownLoader;
	private ImageView rightpic;
	private Bitmap bitmap;
	private VelocityTracker velocityTracker;
	/**
	 * Threshold in pixels per second, because the tracker is asked for velocity over 1000 ms. A
	 * positive value means movement to the right.
	 */
	private static final int VELOCITY = 300;
	private AsyncImageLoader loder = new AsyncImageLoader();
	private TextView logintext;
	private TextView username;
	private String url_path;
	/**
	 * Holds the last avatar bitmap delivered by the loader in init.
	 */
	private Bitmap bitmap2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order of the calls below matters. initData must fill data before init builds the
		// adapter from it, and init must create mAbHttpUtil and find rightpic before
		// img_download_rl uses them.
		view =  inflater.inflate(R.layout.main_right, null);

		initData();
		init();
		img_download_rl();

		settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces whatever is in the content frame with the settings screen, with no back
				// stack entry, and then closes the sliding menu.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, new SettingFragment())
						.commit();
				SlidingMenuActivity.menu.showContent();
			}
		});

		return view;

	}

	/**
	 * Fetches the header picture only when an active network exists; with no network the default
	 * drawable is set as the background. The request posts position=3 and expects a JSON array of
	 * objects, each with a "picture" path relative to the server root.
	 */
	private void img_download_rl() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(getActivity().CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			AbRequestParams params = new AbRequestParams();
			params.put("position", "3");
			mAbHttpUtil.setDebug(true);
			mAbHttpUtil.post("http://appserver.example/app_back", params,
					new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							try {
								JSONArray ja = new JSONArray(content);
								// the last entry's picture is used
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jobj = ja.getJSONObject(i);
									picurl = jobj.getString("picture");
								}
								// The relative path from the last array entry gets the server
								// prefix here.
								picurl = "http://appserver.example/" + picurl;
								Log.e("hahahahhaha", picurl);

								// If downloadImage hands back a bitmap at once, it is shown right
								// away. Otherwise the placeholder drawable is shown and the
								// listener replaces it when a non-null image is delivered.
								bitmap = mImageDownLoader.downloadImage(picurl,
										new ImageDownLoader.onImageLoaderListener() {

											@Override
											public void onImageLoader(
													Bitmap bitmap, String url) {
												if (rightpic != null
														&& bitmap != null) {
													rightpic.setImageBitmap(bitmap);
												}
											}
										});
								if (bitmap != null) {

									rightpic.setImageBitmap(bitmap);
								} else {
									rightpic.setImageDrawable(rightpic
											.getResources().getDrawable(
													R.drawable.lefti_c));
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
		} else {
			// The offline branch sets the background, while the online branch sets the image
			// content.
			rightpic.setBackgroundResource(R.drawable.lefti_c);
		}

	}

	/**
	 * Six entries, in the same order as cases 0 to 5 of the grid click switch. Adding or
	 * reordering an entry here needs the same change in onItemClick.
	 */
	private void initData() {
		data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("res", R.drawable.cidian);
		map.put("con", getResources().getString(R.string.dictionary));
		data.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("res", R.drawable.shengciben);
		map1.put("con", getResources().getString(R.string.f2shengciben));
		data.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("res", R.drawable.yanyu);
		map2.put("con", getResources().getString(R.string.f2yanyu));
		data.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("res", R.drawable.yufa);
		map3.put("con", getResources().getString(R.string.f2yufa));
		data.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("res", R.drawable.xingming);
		map4.put("con", getResources().getString(R.string.f2xinming));
		data.add(map4);
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("res", R.drawable.tingli);
		map5.put("con", getResources().getString(R.string.f2ecoute));
		data.add(map5);
	}

	/**
	 * Runs after view is inflated and must come before onActivityCreated, which attaches listeners
	 * to img, gv_right_menu and ly.
	 */
	private void init() {
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());

		mImageDownLoader = new ImageDownLoader(getActivity());
		rightpic = (ImageView) view.findViewById(R.id.rightpic);
		ly = (RelativeLayout) view.findViewById(R.id.right);
		settings = (Button) view.findViewById(R.id.settings);

		img = (CircleImageView) view.findViewById(R.id.ci_head);
		logintext = (TextView) view.findViewById(R.id.logintxt);
		username = (TextView) view.findViewById(R.id.username);

		// A logged-in user gets the stored name and an avatar URL built from the stored "picture"
		// value; otherwise the prompt text is shown. The loader's return value is kept in bitmap,
		// and the callback fills img when the image arrives.
		if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
			logintext.setText(WelcomeActivity.spf1.getString("name1", ""));
			String url_path = "http://appserver.example/uploads/avatar/" +WelcomeActivity.spf1.getString("picture", "");
			bitmap = loder.loadImage(url_path, new AsyncImageLoader.ImageCallBack() {
				@Override
				public void imageLoaded(String path, Bitmap bitmap) {
					if (img != null && bitmap != null) {
						bitmap2 = bitmap;
						img.setImageBitmap(bitmap);
					}
				}

				private Bitmap big(Bitmap bitmap) {
                    Matrix matrix=new Matrix();
					return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
				}
			});
		} else {
			logintext.setText("点击登录");
		}
		gv_right_menu = (GridView) view.findViewById(R.id.gv_right_menu);

		mainMenuAdapter = new MainMenuAdapter(getActivity(), data);
		gv_right_menu.setAdapter(mainMenuAdapter);

	}

	/**
	 * Handles the "in" action by reloading the name and avatar from preferences, and "out" by
	 * restoring the default avatar and the prompt text. Any other action only gets logged.
	 */
	protected BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("haha", intent.getAction());
			if ("in".equals(intent.getAction())) {
				logintext.setText(WelcomeActivity.spf1.getString("name1", ""));
				url_path = "http://appserver.example/uploads/avatar/" + WelcomeActivity.spf1.getString(
						"picture", "");
				Log.e("ss", url_path);
				// A fresh loader is created for each login broadcast, and bitmap2 takes its
				// immediate return value.
				loder = new AsyncImageLoader();
				bitmap2 = loder.loadImage(url_path, new AsyncImageLoader.ImageCallBack() {
					@Override
					public void imageLoaded(String path, Bitmap bitmap) {
						img.setImageBitmap(bitmap);
					}

					private Bitmap big(Bitmap bitmap) {
						Matrix matrix = new Matrix();
						matrix.postScale(2f, 2f);
						return Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
					}
				});
			}
			if ("out".equals(intent.getAction())) {
				img.setImageResource(R.drawable.biz_pc_main_info_profile_avatar_bg_dark);
				logintext.setText("点击登录");
				Log.e("out", "out");
			}
		}
	};

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tapping the avatar opens the account screen for a logged-in user, passing the full
		// avatar URL under "pic". Otherwise it opens the login screen. Both use the same enter
		// animation.
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
					Intent intent = new Intent(getActivity(),
							MyAccountActivity.class);
					Bundle bundle = new Bundle();
					String myhead = "http://appserver.example/uploads/avatar/"
							+ WelcomeActivity.spf1.getString("picture", "");
					bundle.putString("pic", myhead);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.otherin,
							R.anim.hold);
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.otherin,
							R.anim.hold);
				}

			}
		});

		gv_right_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Cases 0 and 1 need a login. Cases 2 to 4 hide the shared title bar before
				// swapping, and case 5 leaves it as it is. Only case 3 adds to the back stack, so
				// Back returns from the grammar list.
				switch (position) {
					case 0:
						if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
							AbHttpUtil httputil = AbHttpUtil
									.getInstance(getActivity());
							AbRequestParams params = new AbRequestParams();
							httputil.setDebug(true);
							params.put("user_id", WelcomeActivity.spf1.getString("userId", ""));
							// The server check decides access. A body of exactly "0" shows a toast
							// and keeps the current screen, and any other successful body opens
							// the dictionary.
							httputil.post("http://appserver.example/vip/verify", params,
									new AbStringHttpResponseListener() {

										@Override
										public void onSuccess(int statusCode,
															  String content) {
											super.onSuccess(statusCode, content);
											if (content.equals("0")) {
												Toast.makeText(getActivity(), "请升级法语角 VIP 后查看相关内容", Toast.LENGTH_LONG).show();
											} else {
												SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
												getActivity().getSupportFragmentManager()
														.beginTransaction()
														.replace(R.id.content_frame, new DictionaryFragment())
														.commit();
												SlidingMenuActivity.menu.showContent();
											}
										}

										// 失败，调用
										@Override
										public void onFailure(int statusCode,
															  String content, Throwable error) {
											super.onFailure(statusCode, content,
													error);
											Toast.makeText(getActivity(), "网络异常",
													Toast.LENGTH_LONG).show();
										}
									});

						} else {
							Toast.makeText(getActivity(), "请登录法语角查看词典", Toast.LENGTH_LONG).show();
						}
						break;
					case 1:
						if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
							SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
							getActivity().getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame,
											new FragmentSc2(2)).commit();
							SlidingMenuActivity.menu.showContent();
						} else {
							Toast.makeText(getActivity(), "请登录法语角后查看生词本",
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 2:
						SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
						getActivity().getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.content_frame, new FragmentYy2())
								.commit();
						SlidingMenuActivity.menu.showContent();
						break;
					case 3:
						SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
						getActivity().getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.content_frame,
										new GrammarListFragment())
								.addToBackStack(null).commit();
						SlidingMenuActivity.menu.showContent();
						break;
					case 4:
						SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
						getActivity().getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.content_frame, new FragmentXm())
								.commit();
						SlidingMenuActivity.menu.showContent();
						break;
					case 5:
						getActivity().getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.content_frame,
										new EcouteFragment()).commit();
						SlidingMenuActivity.menu.showContent();
						break;

				}

			}
		});

		// a fast swipe to the right closes the menu
		ly.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The tracker is created on DOWN, fed on MOVE and UP, and released on UP, so each
				// gesture starts with a new tracker. The DOWN event is added only when a new
				// tracker is created.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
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
						int velocityX = 0;
						if (velocityTracker != null) {
							velocityTracker.addMovement(event);
							velocityTracker
									.computeCurrentVelocity(1000);
							velocityX = (int) velocityTracker.getXVelocity();
						}
						// For example, a flick measured at 450 px/s to the right closes the menu.
						// A flick at 200 px/s, or any leftward flick (negative), leaves it open.
						if (velocityX > VELOCITY) {
							SlidingMenuActivity.menu.showContent();
						}

						if (velocityTracker != null) {
							velocityTracker.recycle();
							velocityTracker = null;
						}
						break;
				}
				// Returning true consumes every event on the layout, which is what keeps MOVE and
				// UP events arriving after DOWN.
				return true;
			}
		});
	}

	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in onAttach. Unregistering here stops broadcasts from
		// reaching views of a detached fragment.
		getActivity().unregisterReceiver(receiver);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter inf = new IntentFilter();
		inf.addAction("in");
		inf.addAction("out");
		// getActivity() is already set once super.onAttach returns, so the receiver is registered
		// on the host activity for the two login actions.
		getActivity().registerReceiver(receiver, inf);
	}

}
