/*
 * Shows the list of listening textbooks for one category. On view creation it looks up the views,
 * posts the category to the server, parses the "book" array into Jiaocai items and binds them
 * through JiaocaiAdapter with a staggered entry animation. Tapping a row swaps the content frame
 * for a JiaocaiitemFragment that carries that book's fields plus category and cname, so the next
 * screen can navigate back here. The two header icons either swap in an EcouteFragment or,
 * depending on the stored login flag, open the secondary sliding menu or the login screen.
 * category and cname survive recreation through the saved-instance bundle.
 */
package org.eldelio.dictionnaire.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.LoginActivity;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.adapter.JiaocaiAdapter;
import org.eldelio.dictionnaire.entities.Jiaocai;

public class JiaocaiFragment extends Fragment {
	private View view;
	private ListView jiaocailistview;
	private TextView title;
	private ImageView content2left;
	private ImageView content2right;
	private AbHttpUtil httputil;
	private AbRequestParams params;
	private ArrayList<Jiaocai> jiaocai_arraylist;
	private JiaocaiAdapter jiaocaiadp;
	/**
	 * category is sent as the request's "category" parameter and handed on to the item fragment,
	 * while cname feeds the header text.
	 */
	private int category;
	private String cname;

	/**
	 * Navigation uses this constructor; the no-argument one below serves system re-creation, where
	 * onCreate restores both values from the bundle.
	 */
	public JiaocaiFragment(int category, String cname) {
		this.category = category;
		this.cname = cname;
	}

	public JiaocaiFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first creation, so the values come from the constructor; after
		// re-creation through the no-argument constructor they come from the keys written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			category = savedInstanceState.getInt("category");
			cname = savedInstanceState.getString("cname");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("category", category);
		outState.putString("cname", cname);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The order matters: init must look up the views and create the HTTP helper, params and
		// list before getJiaocai posts and before the listeners are attached to those views.
		view = inflater.inflate(R.layout.fragmentjiaocai, null);
		init();
		getJiaocai();
		movetoLeftRight();
		listitem();
		return view;
	}

	private void listitem() {

		jiaocailistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes jiaocai_arraylist directly, which matches the rows because the
				// adapter was built over this same list.
				Jiaocai jiaocaiitem = jiaocai_arraylist.get(position);
				String isvip = jiaocaiitem.getIsVip();
				String ebook_id = jiaocaiitem.getId();
				String introduction = jiaocaiitem.getIntroduction();
				String the_title = jiaocaiitem.getTitle();
				// Hides the title bar that SlidingMenuActivity holds statically before the
				// replacement fragment is shown.
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, new JiaocaiitemFragment(the_title,ebook_id, introduction, isvip,category,cname))
						.commit();

			}
		});
	}

	private void movetoLeftRight() {

		content2left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, new EcouteFragment())
						.commit();
			}
		});
		content2right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the login flag from WelcomeActivity's shared preferences, defaulting to
				// false when it is absent.
				if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
					SlidingMenuActivity.menu.showSecondaryMenu();

				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.otherin,
							R.anim.hold);
				}
			}
		});
	}

	private void getJiaocai() {
		// The int is sent as text, e.g. category 3 becomes "3".
		params.put("category", category + "");
		httputil.setDebug(true);
		// 10 * 1000 = 10000 ms, a ten-second timeout.
		httputil.setTimeout(10 * 1000);
		httputil.post("http://learning-portal.example//ecoute/aebooks", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						((AbActivity) getActivity()).showProgressDialog("正在加载...");
					};

					@Override
					public void onSuccess(int statusCode, String result) {
						super.onSuccess(statusCode, result);
						try {
							JSONObject jobj = new JSONObject(result);
							// The response must be an object whose "book" value is a JSON array
							// string, and each element must carry every key read below, since
							// getString throws on a missing key.
							String content = jobj.getString("book");
							JSONArray ja = new JSONArray(content);
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								Jiaocai jiaocai = new Jiaocai();
								jiaocai.setIntroduction(jo.getString("introduction"));
								jiaocai.setTitle(jo.getString("title"));
								jiaocai.setPicture(jo.getString("picture"));
								jiaocai.setTime(jo.getString("time")); 
								jiaocai.setId(jo.getString("id"));
								jiaocai.setNum(jo.getString("sum"));//总共课文数量
								jiaocai.setIsVip(jo.getString("vip"));//1=需要VIP，0=不需要
								jiaocai_arraylist.add(jiaocai);
							}
						 
						} catch (JSONException e) {
							// A parse error stops the loop but keeps the items already added, so
							// the adapter below is still built and shows a partial or empty list.
							e.printStackTrace();
						}
						// A new adapter is built on every success, over the same list.
						jiaocaiadp = new JiaocaiAdapter(getActivity(),
								jiaocai_arraylist);
						jiaocailistview.setAdapter(jiaocaiadp);
						jiaocaiadp.notifyDataSetChanged();
						jiaocailistview.setLayoutAnimation(getListAnim());
					}
					
					// Each row fades from transparent to opaque while sliding in from one full own
					// width to the right, both over 300 ms. The 0.3 delay is a fraction of that
					// duration, so each row starts 90 ms after the one before it, e.g. the third
					// row at 180 ms.
					private LayoutAnimationController getListAnim() {   
						  AnimationSet set = new AnimationSet(true);   
						  Animation animation = new AlphaAnimation(0.0f, 1.0f);   
						  animation.setDuration(300);   
						  set.addAnimation(animation);   
						  animation = new TranslateAnimation(
					                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
					                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					                Animation.RELATIVE_TO_SELF, 0.0f
					                );
						        animation.setDuration(300);
						        set.addAnimation(animation);
						  return new LayoutAnimationController(set, 0.3f);   
						}
					@Override
					public void onFailure(int arg0, String arg1, Throwable arg2) {
						super.onFailure(arg0, arg1, arg2);
						// The fragment may be detached when the response arrives; without this
						// guard the cast and call on a null activity would fail.
						if (getActivity() == null) return;
						((AbActivity) getActivity()).removeProgressDialog();
						((AbActivity) getActivity()).showToast("网络异常");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish removes the progress dialog on every outcome, so the success
						// path needs no removal of its own.
						if (getActivity() == null) return;
						((AbActivity) getActivity()).removeProgressDialog();
					}

				});
	}

	private void init() {
		jiaocailistview = (ListView) view.findViewById(R.id.jiaocailist);
		httputil = AbHttpUtil.getInstance(getActivity());
		params = new AbRequestParams();
		jiaocai_arraylist = new ArrayList<Jiaocai>();
		content2left = (ImageView) view.findViewById(R.id.iv_content2left);
		content2right = (ImageView) view.findViewById(R.id.iv_content2right);
		title = (TextView) view.findViewById(R.id.typetitle);
		// cname is already set here, from the constructor or from onCreate, because onCreateView
		// runs after onCreate.
		title.setText("法语听力 - " + cname);
	}
}
