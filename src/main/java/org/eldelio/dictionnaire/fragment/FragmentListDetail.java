/*
 * Shows one word's entry: its spelling, pronunciation and HTML explanation, a speak button, and a
 * toggle for the user's word list. The word is read from FragmentSc.spf under "scword", where
 * FragmentList wrote it before the swap. onCreateView inflates the layout and binds views through
 * init. onActivityCreated shows a progress dialog, starts loadWord, creates the TextToSpeech
 * engine and wires the voice and back buttons. loadWord's success callback fills the views and
 * passes the server's word id to searchSc, which asks whether the word is saved and installs the
 * toggle that adds or deletes it.
 */
package org.eldelio.dictionnaire.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.Fragment;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.WelcomeActivity;

public class FragmentListDetail extends Fragment {
	/**
	 * Created in onActivityCreated, used by the voice button, and shut down in onDestroy.
	 */
	private TextToSpeech tts;
	private TextView word, pron;
	private WebView wv;
	private ImageView voice, sc, back;
	/**
	 * Loaded from the font asset in onCreateView, but applied to the word title only once the
	 * lookup reply arrives.
	 */
	private Typeface typeface;
	private View view;
	private AbHttpUtil mAbHttpUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init reads from this field, so the layout must be inflated and assigned before init is
		// called.
		view = inflater.inflate(R.layout.listdetail, null);
		init();
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"font/LinLibertine_R.ttf");
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((AbActivity) getActivity()).showProgressDialog("正在加载...");
		// The key "scword" is the one FragmentList writes before swapping this fragment in; an
		// absent key sends an empty word.
		loadWord(FragmentSc.spf.getString("scword", ""));
		tts = new TextToSpeech(getActivity(), new OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					// French is set as the language only when the engine reports SUCCESS; on any
					// other status the locale is left unchanged.
					tts.setLanguage(Locale.FRANCE);
				}
			}
		});
		voice();
		back();

	}

	private void back() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back replaces this fragment with a new FragmentList, which fetches the week's
				// words from the server again.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, new FragmentList())
						.commit();
			}
		});

	}

	private void voice() {
		voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// QUEUE_FLUSH drops any utterance still queued, so repeated taps restart the word.
				// The spoken text is the stored "scword" value, not the spelling shown from the
				// reply.
				tts.speak(FragmentSc.spf.getString("scword", ""),
						TextToSpeech.QUEUE_FLUSH, null);
			}
		});
	}

	private void loadWord(String input) {
		AbRequestParams params = new AbRequestParams();
		// Only the word text is sent, under "mot". The reply must be one JSON object with "spell",
		// "pronounciation", "id" and "explaination" keys; a missing key throws partway through,
		// leaving the views set before it already filled.
		params.put("mot", input);
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://wordbook.example/dict/asearch", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String result) {
						if (getActivity() == null) return;
						super.onSuccess(statusCode, result);
						// The dialog is removed after the try/catch, so it closes whether parsing
						// succeeds or fails.
						try {
							JSONObject jsobj = new JSONObject(result);
							word.setTypeface(typeface);
							word.setText(jsobj.getString("spell"));
							pron.setText(jsobj.getString("pronounciation"));
							
							// The membership check starts here, before the explanation is loaded,
							// using the id from the reply rather than the word text.
							searchSc(jsobj.getString("id"));
							
							wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
							// An empty document is loaded first and then the explanation HTML;
							// both use a null base URL and UTF-8 text/html.
							wv.loadDataWithBaseURL(null, "", "text/html",
									"UTF-8", null);
							wv.loadDataWithBaseURL(null, jsobj.getString("explaination"), "text/html",
									"UTF-8", null);
							// Color 0 is fully transparent, so the layout behind the WebView shows
							// through.
							wv.setBackgroundColor(0);
							wv.getSettings()
									.setLayoutAlgorithm(
											WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							wv.getSettings().setSupportZoom(true);
							wv.getSettings().setTextSize(
									WebSettings.TextSize.NORMAL);

						} catch (JSONException e) {
							e.printStackTrace();
							((AbActivity) getActivity()).showToast("网络异常");
						}
						((AbActivity) getActivity()).removeProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (getActivity() == null) return;
						super.onFailure(statusCode, content, error);
						((AbActivity) getActivity()).showToast("网络异常");
						((AbActivity) getActivity()).removeProgressDialog();
					}

					// Installs the behaviour of the list toggle for the word with this id. motId
					// is final so the nested add and delete requests can send it.
					private void searchSc(final String motId) {
						// When isLogin is false, no request is made: the toggle gets the add
						// drawable, and a tap only shows a login prompt toast.
						if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
							AbRequestParams params = new AbRequestParams();
							params.put("mot_id", motId);
							params.put("user_id", WelcomeActivity.spf1.getString(
									"userId", ""));
							mAbHttpUtil.setDebug(true);
							mAbHttpUtil.post(
									"http://wordbook.example//dict/nwexist", params,
									new AbStringHttpResponseListener() {
										@Override
										public void onSuccess(int statusCode,
												String sc_result) {
											super.onSuccess(statusCode, sc_result);
											// The check reply must be exactly "2" (not saved) or
											// "1" (saved). Each sets the toggle's starting
											// selected state and installs its click listener; any
											// other reply is shown raw as a toast and no listener
											// is installed.
											if (sc_result.equals("2")) {
												sc.setSelected(false);
												sc.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														// The selected state is flipped as soon as the
														// request starts, so the next tap issues the
														// opposite call; the server's reply only chooses
														// which toast appears.
														if (sc.isSelected()) {
															((AbActivity) getActivity())
																	.showProgressDialog("正在删除...");
															deleteSc();
															sc.setSelected(false);
														} else {
															((AbActivity) getActivity())
																	.showProgressDialog("正在添加...");
															addSc();
															sc.setSelected(true);
														}
													}

													// Sends the same mot_id and user_id pair to the
													// delete endpoint; "1" shows a deleted toast, "0" a
													// toast saying the word may already be gone, and
													// other replies show nothing.
													private void deleteSc() {
														AbRequestParams params = new AbRequestParams();
														params.put("mot_id", motId);
														params.put("user_id",
																WelcomeActivity.spf1
																		.getString(
																				"userId",
																				""));
														mAbHttpUtil.setDebug(true);
														mAbHttpUtil
																.post("http://wordbook.example/dict/nwdelete",
																		params,
																		new AbStringHttpResponseListener() {

																			@Override
																			public void onSuccess(
																					int statusCode,
																					String result) {
																				super
																						.onSuccess(
																								statusCode,
																								result);
																				if (result
																						.equals("1")) {
																					((AbActivity) getActivity())
																							.showToast("删除成功");
																				} else if (result
																						.equals("0")) {
																					((AbActivity) getActivity())
																							.showToast("该单词可能已从生词本删除");
																				}
																			}

																			// Dialog removal sits in onFinish, not onSuccess, so
																			// it does not depend on the reply text.
																			@Override
																			public void onFinish() {
																				super
																						.onFinish();
																				((AbActivity) getActivity())
																						.removeProgressDialog();
																			}
																		});
													}

													// Sends the same pair to the add endpoint; "1" shows
													// an added toast, "0" a toast saying the word may
													// already be in the list, and other replies show
													// nothing.
													private void addSc() {
														AbRequestParams params = new AbRequestParams();
														params.put("mot_id", motId);
														params.put("user_id",
																WelcomeActivity.spf1
																		.getString(
																				"userId",
																				""));
														mAbHttpUtil.setDebug(true);
														mAbHttpUtil
																.post("http://wordbook.example/dict/nwadd",
																		params,
																		new AbStringHttpResponseListener() {

																			@Override
																			public void onSuccess(
																					int statusCode,
																					String result) {
																				if (result
																						.equals("1")) {
																					((AbActivity) getActivity())
																							.showToast("添加成功");
																				} else if (result
																						.equals("0")) {
																					((AbActivity) getActivity())
																							.showToast("该单词可能已加入生词本");
																				}
																			}

																			@Override
																			public void onFinish() {
																				super
																						.onFinish();
																				((AbActivity) getActivity())
																						.removeProgressDialog();
																			}
																		});
													}

												});
											} else if (sc_result.equals("1")) {
												// A "1" reply means the word is already saved, so
												// the toggle starts selected and the first tap
												// deletes.
												sc.setSelected(true);
												// Same toggle as the "2" branch; only the starting
												// selected state differs.
												sc.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														if (sc.isSelected()) {
															((AbActivity) getActivity())
																	.showProgressDialog("正在删除...");
															deleteSc();
															sc.setSelected(false);
														} else {
															((AbActivity) getActivity())
																	.showProgressDialog("正在添加...");
															addSc();
															sc.setSelected(true);
														}
													}

													private void addSc() {
														AbRequestParams params = new AbRequestParams();
														params.put("mot_id", motId);
														params.put("user_id",
																WelcomeActivity.spf1
																		.getString(
																				"userId",
																				""));
														mAbHttpUtil.setDebug(true);
														mAbHttpUtil
																.post("http://wordbook.example/dict/nwadd",
																		params,
																		new AbStringHttpResponseListener() {
																			@Override
																			public void onSuccess(
																					int statusCode,
																					String result) {
																				if (result
																						.equals("1")) {
																					((AbActivity) getActivity())
																							.showToast("添加成功");
																				} else if (result
																						.equals("0")) {
																					((AbActivity) getActivity())
																							.showToast("该单词可能已加入生词本");
																				}
																			}

																			@Override
																			public void onFinish() {
																				super
																						.onFinish();
																				((AbActivity) getActivity())
																						.removeProgressDialog();
																			}
																		});
													}

													private void deleteSc() {
														AbRequestParams params = new AbRequestParams();
														params.put("mot_id", motId);
														params.put("user_id",
																WelcomeActivity.spf1
																		.getString(
																				"userId",
																				""));
														mAbHttpUtil.setDebug(true);
														mAbHttpUtil
																.post("http://wordbook.example/dict/nwdelete",
																		params,
																		new AbStringHttpResponseListener() {
																			@Override
																			public void onSuccess(
																					int statusCode,
																					String result) {
																				super
																						.onSuccess(
																								statusCode,
																								result);
																				if (result
																						.equals("1")) {
																					((AbActivity) getActivity())
																							.showToast("删除成功");
																				} else if (result
																						.equals("0")) {
																					((AbActivity) getActivity())
																							.showToast("该单词可能已从生词本删除");
																				}
																			}

																			@Override
																			public void onFinish() {
																				super
																						.onFinish();
																				((AbActivity) getActivity())
																						.removeProgressDialog();
																			}

																			// In this branch a failed delete also shows the
																			// network-error toast, after the superclass handler
																			// runs.
																			@Override
																			public void onFailure(
																					int statusCode,
																					String error,
																					Throwable exThrowable) {
																				super
																						.onFailure(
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
							// Without a login the toggle shows the add drawable, since no saved
							// state can be checked.
							sc.setBackgroundResource(R.drawable.add_to_wordlist);
							sc.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									((AbActivity) getActivity()).showToast("请先登录");
								}
							});
						}
					}
				});
	}

	/**
	 * Binds every view from the inflated layout. The WebView is set not to cache and shows an
	 * empty page until the explanation arrives.
	 */
	private void init() {
		word = (TextView) view.findViewById(R.id.dict_word);
		pron = (TextView) view.findViewById(R.id.dict_pro);
		voice = (ImageView) view.findViewById(R.id.dict_icon);
		sc = (ImageView) view.findViewById(R.id.dict_sc);
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
		wv = (WebView) view.findViewById(R.id.dict_wv);
		//设置不使用缓存
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// tts is still null if the fragment is destroyed before onActivityCreated creates it.
		if (tts != null) {
			tts.shutdown();
		}
	}

}
