/*
 * Shows one word's detail screen: it fetches the word's spelling, pronunciation and HTML
 * explanation from the dictionary service and renders them into two text views and a WebView. It
 * also reads the word aloud with French text-to-speech and toggles the word in the logged-in
 * user's saved list through a selectable icon. onCreateView binds the views and the HTTP helper,
 * then asks the service whether the word is already saved, which decides the icon's starting
 * state. onActivityCreated then loads the word, starts the speech engine and attaches the voice
 * and back handlers. The constructor fields, restored from the bundle after recreation, decide
 * which list the back button rebuilds.
 */
package org.eldelio.dictionnaire.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;

/**
 * The lint suppression permits the argument-taking constructors; when the system recreates the
 * fragment it uses the empty constructor, and onCreate refills the fields from the bundle keys
 * that onSaveInstanceState wrote.
 */
@SuppressLint("ValidFragment")
public class FragmentSc2Detail extends Fragment implements FragmentManager.OnBackStackChangedListener {
	private String TAG = "FragmentSc2Detail";
	private String alpha;
	private TextView word;
	private TextView pron;
	private ImageView voice;
	private ImageView back;
	private ImageView sc;
	private WebView wv;
	private View view;
	/**
	 * mot is the text handed to text-to-speech, while mot_id is what is sent as "spell" to both
	 * the saved-state check and the word lookup.
	 */
	private String mot;
	private String mot_id;
	private Typeface typeface;
	private AbHttpUtil mAbHttpUtil;
	private TextToSpeech tts;
	/**
	 * index picks the back destination: 11 rebuilds FragmentSc2Item from alpha and total, and any
	 * other value returns to FragmentSc2(index).
	 */
	private int index;
	private int total;
	private String spell;

	public FragmentSc2Detail() {
	}

	/**
	 * Leaves alpha null and total zero; back() reads those two only when index is 11.
	 */
	public FragmentSc2Detail(String mot, String mot_id, int index) {
		this.mot = mot;
		this.mot_id = mot_id;
		this.index = index;
	}
	
	public FragmentSc2Detail(String mot, String mot_id, String alpha,
			int total,int index) {
		this.mot = mot;
		this.mot_id = mot_id;
		this.alpha = alpha;
		this.index = index;
		this.total = total;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the bundle values replace whatever the constructor set, so the keys
		// here must match onSaveInstanceState exactly.
		if (savedInstanceState != null) {
			mot = savedInstanceState.getString("mot");
			mot_id = savedInstanceState.getString("mot_id");
			alpha = savedInstanceState.getString("alpha");
			index = savedInstanceState.getInt("index");
			total = savedInstanceState.getInt("total");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mot", mot);
		outState.putString("mot_id", mot_id);
		outState.putString("alpha", alpha);
		outState.putInt("index", index);
		outState.putInt("total", total);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init() has to run before searchSc, because searchSc reads the sc and voice fields that
		// init assigns.
		view = inflater.inflate(R.layout.shengci_listdetail, null);
		init();
		// The helper is assigned before searchSc posts through it; loadWord, which runs later from
		// onActivityCreated, reuses it.
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"font/LinLibertine_R.ttf");
		searchSc(mot_id);
		Log.e(TAG, "**"+mot_id);
		return view;
	}

	/**
	 * Both logged-in branches install a click listener that reads the icon's selected state at
	 * click time. A selected icon means the word counts as saved, so the click deletes it; an
	 * unselected icon means the click adds it. Because the add and delete replies update that
	 * state, the next click always sends the opposite request. The login flag and user id come
	 * from WelcomeActivity.spf1.
	 */
	private void searchSc(final String motId) {
		sc.setVisibility(View.VISIBLE);
		voice.setVisibility(View.VISIBLE);
		Log.e(TAG, WelcomeActivity.spf1.getBoolean("isLogin", false)+"**");
		if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
			AbRequestParams params = new AbRequestParams();
			params.put("spell", motId);
			params.put("user_id",
					WelcomeActivity.spf1.getString("userId", ""));
			mAbHttpUtil.setDebug(true);
			mAbHttpUtil.post("http://dict-service.example//dict/nwexist",
					params, new AbStringHttpResponseListener() {
						@Override
						public void onSuccess(int statusCode, String sc_result) {
							super.onSuccess(statusCode, sc_result);
							Log.e(TAG, sc_result + "***");
							// A reply of "2" starts the icon unselected. Example: reply "2", click
							// → addSc; reply "1" → icon selected; next click → deleteSc.
							if (sc_result.equals("2")) {
								sc.setSelected(false);
								sc.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										// The progress dialog opened here is dismissed in the
										// request's onFinish, not in onSuccess.
										if (sc.isSelected()) {
											((AbActivity) getActivity())
													.showProgressDialog("正在删除...");
											deleteSc();
										} else {
											((AbActivity) getActivity())
													.showProgressDialog("正在添加...");
											addSc();
										}
									}

									// Posts the same spell and user id as the check. A reply of
									// "1" clears the selection; "0" only shows a toast and leaves
									// the icon as it was.
									private void deleteSc() {
										AbRequestParams params = new AbRequestParams();
										params.put("spell", motId);
										params.put("user_id", WelcomeActivity.spf1
												.getString("userId", ""));
										mAbHttpUtil.setDebug(true);
										mAbHttpUtil
												.post("http://dict-service.example/dict/nwdelete",
														params,
														new AbStringHttpResponseListener() {
															@Override
															public void onSuccess(
																	int statusCode,
																	String result) {
																super.onSuccess(
																		statusCode,
																		result);
																if (result
																		.equals("1")) {
																	((AbActivity) getActivity())
																			.showToast("删除成功");
																	sc.setSelected(false);
																} else if (result
																		.equals("0")) {
																	((AbActivity) getActivity())
																			.showToast("该单词可能已从生词本删除");
																}
															}

															@Override
															public void onFinish() {
																super.onFinish();
																((AbActivity) getActivity())
																		.removeProgressDialog();
															}
														});
									}

									// Mirrors deleteSc: a reply of "1" selects the icon, while "0"
									// only shows a toast and does not change the selection.
									private void addSc() {
										AbRequestParams params = new AbRequestParams();
										params.put("spell", motId);
										params.put("user_id", WelcomeActivity.spf1
												.getString("userId", ""));
										mAbHttpUtil.setDebug(true);
										mAbHttpUtil
												.post("http://dict-service.example/dict/nwadd", params,
														new AbStringHttpResponseListener() {
															@Override
															public void onSuccess(
																	int statusCode,
																	String result) {
																if (result
																		.equals("1")) {
																	((AbActivity) getActivity())
																			.showToast("添加成功");
																	sc.setSelected(true);
																} else if (result
																		.equals("0")) {
																	((AbActivity) getActivity())
																			.showToast("该单词可能已加入生词本");
																}
															}

															@Override
															public void onFinish() {
																super.onFinish();
																((AbActivity) getActivity())
																		.removeProgressDialog();
															}
														});
									}
								});

							} else if (sc_result.equals("1")) {
								// A reply of "1" starts the icon selected, so the first click
								// deletes; the add and delete paths below behave like the ones
								// above.
								sc.setSelected(true);

								sc.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (sc.isSelected()) {
											((AbActivity) getActivity())
													.showProgressDialog("正在删除...");
											deleteSc();
										} else {
											((AbActivity) getActivity())
													.showProgressDialog("正在添加...");
											addSc();
										}
									}

									private void addSc() {
										AbRequestParams params = new AbRequestParams();
										params.put("spell", motId);
										params.put("user_id", WelcomeActivity.spf1
												.getString("userId", ""));
										mAbHttpUtil.setDebug(true);
										mAbHttpUtil
												.post("http://dict-service.example/dict/nwadd", params,
														new AbStringHttpResponseListener() {
															@Override
															public void onSuccess(
																	int statusCode,
																	String result) {
																if (result
																		.equals("1")) {
																	((AbActivity) getActivity())
																			.showToast("添加成功");
																	sc.setSelected(true);
																} else if (result
																		.equals("0")) {
																	((AbActivity) getActivity())
																			.showToast("该单词可能已加入生词本");
																}
															}

															@Override
															public void onFinish() {
																super.onFinish();
																((AbActivity) getActivity())
																		.removeProgressDialog();
															}
														});
									}

									private void deleteSc() {
										AbRequestParams params = new AbRequestParams();
										params.put("spell", motId);
										params.put("user_id", WelcomeActivity.spf1
												.getString("userId", ""));
										mAbHttpUtil.setDebug(true);
										mAbHttpUtil
												.post("http://dict-service.example/dict/nwdelete",
														params,
														new AbStringHttpResponseListener() {
															@Override
															public void onSuccess(
																	int statusCode,
																	String result) {
																super.onSuccess(
																		statusCode,
																		result);
																if (result
																		.equals("1")) {
																	((AbActivity) getActivity())
																			.showToast("删除成功");
																	sc.setSelected(false);
																} else if (result
																		.equals("0")) {
																	((AbActivity) getActivity())
																			.showToast("该单词可能已从生词本删除");
																}
															}

															@Override
															public void onFinish() {
																super.onFinish();
																((AbActivity) getActivity())
																		.removeProgressDialog();
															}

															// A failed delete shows an error toast; the
															// selection is left unchanged.
															@Override
															public void onFailure(
																	int statusCode,
																	String error,
																	Throwable exThrowable) {
																super.onFailure(
																		statusCode,
																		error,
																		exThrowable);
																((AbActivity) getActivity())
																		.showToast("网络异常");
															}
														});
									}
								});
							} else {
								((AbActivity) getActivity())
										.showToast(sc_result);
							}

						}
					});
		} else {
			// Logged out: no request is sent, the icon stays unselected, and tapping it only shows
			// a login prompt.
			sc.setSelected(false);
			sc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((AbActivity) getActivity()).showToast("请先登录!");
				}
			});
		}
	}

	/**
	 * The loading dialog opened here is removed by loadWord's callbacks on success, on a parse
	 * error or on failure.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((AbActivity)getActivity()).showProgressDialog("正在加载...");
		loadWord(mot_id);
		tts = new TextToSpeech(getActivity(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						// The language is set to French only when the engine reports SUCCESS;
						// otherwise setLanguage is never called.
						if (status == TextToSpeech.SUCCESS) {
							tts.setLanguage(Locale.FRANCE);
						}
					}
				});
		voice();
		back();
	}

	/**
	 * Both destinations hide the title bar and replace the content frame with a back-stack entry.
	 * FragmentSc2Item opens this screen with index 11, so that value rebuilds its list from the
	 * stored alpha and total.
	 */
	private void back() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				if (index ==11) {
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.content_frame,
									new FragmentSc2Item(alpha,total,index))
							.addToBackStack(null).commit();
				}else {
					getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame,
							new FragmentSc2(index))
					.addToBackStack(null).commit();
				}
				
			}
		});
	}

	private void voice() {
		voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// QUEUE_FLUSH discards any speech still playing, so repeated taps restart the word
				// instead of queueing it. The spoken text is mot, not the spelling returned by the
				// server.
				tts.speak(mot, TextToSpeech.QUEUE_FLUSH, null);
			}
		});
	}

	/**
	 * Expects a JSON array whose first object has the keys spell, pronounciation and explaination.
	 * Example: [{"spell":"chat","pronounciation":"ʃa","explaination":"<p>…</p>"}] fills the word,
	 * the pronunciation and the WebView. An empty array, a non-array reply or a missing key throws
	 * JSONException, which shows a toast; the dialog is removed in every case.
	 */
	private void loadWord(String spell) {
		AbRequestParams params = new AbRequestParams();
		params.put("spell", spell);
		Log.e("HHHHHHHHH", mot_id);
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://dict-service.example/dict/anword", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String result) {
						// The reply can arrive after the fragment has detached, when getActivity()
						// returns null and the casts below would fail.
						if (getActivity() == null) return;
						super.onSuccess(statusCode, result);
						Log.e("dfasfasf341412", result);
						System.out.println("=====" + result);
						JSONArray jsArray;
						try {
							jsArray = new JSONArray(result);
							JSONObject jsobj = jsArray.getJSONObject(0);

							System.out.println(jsobj.getString("spell") + "====ssss");
							word.setText(jsobj.getString("spell"));
							pron.setText(jsobj.getString("pronounciation"));

							wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
							// An empty document is loaded first, as in init, so the WebView drops
							// earlier content before the explanation HTML goes in.
							wv.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
							wv.loadDataWithBaseURL(null, jsobj.getString("explaination"), "text/html", "UTF-8", null);
							// Colour 0 is fully transparent, so the layout's background shows
							// behind the HTML.
							wv.setBackgroundColor(0);
							wv.getSettings()
									.setLayoutAlgorithm(
											WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							wv.getSettings().setSupportZoom(true);
							wv.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
						} catch (JSONException e) {
							e.printStackTrace();
							((AbActivity) getActivity()).showToast("网络异常");
						}
						((AbActivity) getActivity()).removeProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String error,
							Throwable throwable) {
						if (getActivity() == null) return;
						super.onFailure(statusCode, error, throwable);
						((AbActivity) getActivity()).showToast("网络异常");
						((AbActivity) getActivity()).removeProgressDialog();
					}
				});
	}

	/**
	 * Must run after the view is inflated; it finds each widget by id and blanks the WebView until
	 * loadWord fills it.
	 */
	private void init() {
		word = (TextView) view.findViewById(R.id.dict_word);
		pron = (TextView) view.findViewById(R.id.dict_pro);
		voice = (ImageView) view.findViewById(R.id.dict_icon);
		wv = (WebView) view.findViewById(R.id.dict_wv);
		sc = (ImageView) view.findViewById(R.id.dict_sc);
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
		
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
		wv.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null); 
	}

	public void onDestroy() {
		// Don't forget to shutdown!
		super.onDestroy();
		if (tts != null) {
			// The null check covers destruction before onActivityCreated has created the engine;
			// shutdown releases the speech engine.
			tts.shutdown();
		}
	}

	public void onBackStackChanged() {
		getActivity().getSupportFragmentManager().popBackStack();
	}
}
