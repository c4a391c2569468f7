/*
 * Shows one grammar entry: a title and a level badge from the constructor arguments, plus an HTML
 * body fetched from the server and rendered in a WebView. The entry id is not passed in but read
 * in onActivityCreated from GrammarListFragment's static preferences, so the list must have stored
 * it before this fragment is shown. Title and level survive recreation through the saved instance
 * state. The back button swaps a fresh GrammarListFragment into the same container.
 */
package org.eldelio.dictionnaire.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.LoginActivity;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;

public class GrammarViewFragment extends Fragment implements
		FragmentManager.OnBackStackChangedListener {
	private String yufa_title, yufa_level;
	private Typeface typeface;
	private TextView tv_level, tv_ctitle, tv_title;
	private ImageView back, login_icon;
	FragmentManager fm = getFragmentManager();
	View view;
	private WebView wv;
	private AbHttpUtil mAbHttpUtil;

	/**
	 * When the framework recreates the fragment it uses this constructor, so title and level then
	 * come only from the saved state in onCreate.
	 */
	public GrammarViewFragment() {
	}

	/**
	 * The list passes an entry's type string as yufa_level; only "1", "2" and "3" get a badge.
	 */
	public GrammarViewFragment(String yufa_title, String yufa_level) {
		this.yufa_title = yufa_title;
		this.yufa_level = yufa_level;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null on first creation, where the constructor has already set both fields.
		if (savedInstanceState != null) {
			yufa_title = savedInstanceState.getString("yufa_title");
			yufa_level = savedInstanceState.getString("yufa_level");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("yufa_title", yufa_title);
		outState.putString("yufa_level", yufa_level);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.grammar_view, null);
		login_icon = (ImageView) view.findViewById(R.id.login_icon);
		tv_title = (TextView) view.findViewById(R.id.title);
		tv_ctitle = (TextView) view.findViewById(R.id.ctitle);
		tv_level = (TextView) view.findViewById(R.id.level);
		tv_ctitle.setText(yufa_title);
		// Any other level leaves the badge as the layout defines it, with no background or text
		// set here.
		if (yufa_level.equals("1")) {
			tv_level.setBackgroundResource(R.drawable.yufa_level_low);
			tv_level.setText("初");
		} else if (yufa_level.equals("2")) {
			tv_level.setBackgroundResource(R.drawable.yufa_level_middle);
			tv_level.setText("中");
		} else if (yufa_level.equals("3")) {
			tv_level.setBackgroundResource(R.drawable.yufa_level_hight);
			tv_level.setText("高");
		}
		wv = (WebView) view.findViewById(R.id.web);
		wv.getSettings().setDefaultFontSize(14);
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"font/segoeui.ttf");
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
		skip_login();
		return view;
	}

	private void skip_login() {
		login_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
					SlidingMenuActivity.menu.showSecondaryMenu();
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.otherin,
							R.anim.hold);
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((AbActivity) getActivity()).showProgressDialog("正在加载中...");
		// An empty string is sent as the id if none was stored.
		getDetail(GrammarListFragment.spf.getString("id", ""));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				// The list is replaced by a new instance and not added to the back stack. It
				// therefore reloads from page 1 rather than returning to the earlier scroll
				// position.
				getActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, new GrammarListFragment())
				.commit();
			}
			
			private LayoutAnimationController getListAnim() {
				AnimationSet set = new AnimationSet(true);
				Animation animation = new AlphaAnimation(1.0f, 1.0f);
				animation.setDuration(1000);
				set.addAnimation(animation);
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(1000);
				set.addAnimation(animation);
				return new LayoutAnimationController(
						set, 1.0f);
			}
		});
	}

	/**
	 * Posts the id as grammaire_id and expects a JSON object whose "content" field is HTML. The
	 * dialog shown in onActivityCreated is removed on success, on a parse error and on a network
	 * failure alike.
	 */
	private void getDetail(String id) {
		AbRequestParams params = new AbRequestParams();
		params.put("grammaire_id", id);
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://dictionary.example/grammaire/aview", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// The reply can arrive after the user has left; without an activity, the
						// WebView update and the casts are skipped.
						if (getActivity() == null) return;
						try {
							JSONObject job = new JSONObject(content);
							String content_tv = job.getString("content");
							// With no base URL given, the HTML is rendered from the string alone.
							wv.loadDataWithBaseURL(null, content_tv,
									"text/html", "UTF-8", null);
							// SINGLE_COLUMN fits the content to the WebView's width so the text
							// does not need horizontal scrolling.
							wv.getSettings().setLayoutAlgorithm(
									WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							wv.getSettings().setSupportZoom(true);
							wv.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
							((AbActivity) getActivity()).removeProgressDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							((AbActivity) getActivity()).showToast("网络异常");
							((AbActivity) getActivity()).removeProgressDialog();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						if (getActivity() == null) return;
						((AbActivity) getActivity()).showToast("网络异常");
						((AbActivity) getActivity()).removeProgressDialog();
					}
				});
	}

	@Override
	public void onBackStackChanged() {
		getActivity().getSupportFragmentManager().popBackStack();
	}
}
