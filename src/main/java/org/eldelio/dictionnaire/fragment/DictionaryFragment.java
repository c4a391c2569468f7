/*
 * Runs a word lookup screen. Text typed in the input box asks a completion endpoint for
 * suggestions, which fill a list. Picking a word from that list, pressing the search button or
 * using the keyboard search action posts a lookup. The JSON reply fills the headword, the
 * pronunciation and an HTML explanation shown in a WebView. Each result's spelling is then checked
 * against the logged-in user's saved words, and the star icon toggles add or delete requests. The
 * field input holds the current word and is both the lookup key and the text spoken by
 * TextToSpeech.
 */
package org.eldelio.dictionnaire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.slidingmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.adapter.DictionaryAdapter;
import org.eldelio.dictionnaire.entities.Dict;

public class DictionaryFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	public static DictionaryFragment f1;
	/**
	 * Current word; it starts as "bonjour" so the first screen already shows a result. Typing, a
	 * list click and the broadcast receiver overwrite it, and the voice button speaks it.
	 */
	private String input="bonjour";
	/**
	 * Set in init and used for every request, so nothing may post before init has run.
	 */
	private AbHttpUtil mAbHttpUtil=null;
	/**
	 * Captured in onCreateView and cast to AbActivity for dialogs and toasts, so the host activity
	 * must be an AbActivity.
	 */
	private Activity mActivity;
	/**
	 * Its language is set only after onInit reports SUCCESS, and it is shut down in onDestroy.
	 */
	private TextToSpeech tts;
	View view;
	private SlidingMenu menu;
	private Button clear,search;
	private EditText et;
	/**
	 * sc is the star icon, whose selected state mirrors whether the shown word is in the user's
	 * saved list.
	 */
	private ImageView back,sc;
	private TextView word,pron;
	private WebView wv;
	private ScrollView scroll;
	private ImageView voice;
	private ListView lv;
	private Typeface typeface,typeface1;
	private Dict dict;
	/**
	 * Replaced on every completion response; onItemClick indexes into it, so positions always
	 * refer to the latest adapter contents.
	 */
	ArrayList<Dict> list;
	String [] arrStr;
	DictionaryAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		f1=new DictionaryFragment();
		mActivity=getActivity();
		
		// Inflated with a null parent, so the root element's layout_* attributes are not resolved
		// against the container.
		view=inflater.inflate(R.layout.myword1, null);
		// Must run before the listener setup and getdownLoad below, which all use the views and
		// mAbHttpUtil it assigns.
		init();
		// Engine setup is asynchronous; if init fails the language is never set, and speech uses
		// the engine default.
		tts=new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if(status==TextToSpeech.SUCCESS){
					tts.setLanguage(Locale.FRANCE);
				}
				
			}
		});
		((AbActivity) mActivity).showProgressDialog("正在加载...");
		// First lookup, of "bonjour"; the dialog shown just above is removed in onSuccess or
		// onFailure.
		getdownLoad(input);
		edittexttouchListen();
		edittextListen();
		lv.setOnItemClickListener(this);
		voice();
		backtoMenu();
		return view;
	}
	
	private void init(){
		et=(EditText) view.findViewById(R.id.main_wordInput);
		clear=(Button) view.findViewById(R.id.main_deleteTextButton);
		search=(Button) view.findViewById(R.id.main_searchBtn);
		voice=(ImageView) view.findViewById(R.id.dict_icon);
		wv=(WebView) view.findViewById(R.id.dict_wv);
		// Loading empty HTML blanks the view until the first result arrives; background 0 makes it
		// transparent.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
		wv.setBackgroundColor(0);
		word=(TextView) view.findViewById(R.id.dict_word);
		typeface=Typeface.createFromAsset(getActivity().getAssets(),"font/segoeui.ttf");
		pron=(TextView) view.findViewById(R.id.dict_pro);
		pron.setTypeface(typeface);
		lv=(ListView) view.findViewById(R.id.lv);
		scroll=(ScrollView) view.findViewById(R.id.dict_scroll);
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		back=(ImageView) view.findViewById(R.id.main_homePageBtn);
		sc=(ImageView) view.findViewById(R.id.dict_sc);
		typeface1=Typeface.createFromAsset(getActivity().getAssets(),"font/LinLibertine_R.ttf");

	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	private void backtoMenu(){
    	back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Relies on the static menu field of SlidingMenuActivity being set by the host
				// activity.
				SlidingMenuActivity.menu.showSecondaryMenu();
				
			}
		});
    }

    private void voice(){
    	voice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// QUEUE_FLUSH drops any speech still queued. What is spoken is input, which
				// follows the typed text rather than the displayed headword.
				tts.speak(input, TextToSpeech.QUEUE_FLUSH, null);
				
			}
		});
    }
    
    /**
     * Posts keyword as "mot". onSuccess hides the star and voice icons before parsing, and only
     * searchSc shows them again, so a reply that fails to parse leaves both hidden.
     */
    private void getdownLoad(String keyword){
		AbRequestParams params = new AbRequestParams();
		params.put("mot", keyword);
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://api.example/dict/asearch", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String result) {
						super.onSuccess(statusCode, result);
						
						((AbActivity) mActivity).removeProgressDialog();
						sc.setVisibility(View.GONE);
						voice.setVisibility(View.GONE);
						try {
							JSONObject jsobj=new JSONObject(result);
							// getString throws JSONException when a key is absent, so one missing
							// field skips all later steps, including searchSc.
							word.setText(jsobj.getString("spell"));
							pron.setText(jsobj.getString("pronounciation"));
							wv.loadDataWithBaseURL(null, jsobj.getString("explaination"), "text/html", "UTF-8", null);
							wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							wv.getSettings().setSupportZoom(true);
							wv.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
						// Uses the spelling from the reply, not the typed keyword, so the
						// saved-list check uses the server's form of the word.
						searchSc(jsobj.getString("spell"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
    

				
					// Login state and user id come from the shared preferences
					// WelcomeActivity.spf1. The existence reply "2" means not saved and "1" means
					// saved; any other text is shown as a toast.
					private void searchSc(final String spell){
						sc.setVisibility(View.VISIBLE);
						voice.setVisibility(View.VISIBLE);
						if(WelcomeActivity.spf1.getBoolean("isLogin", false)){
							AbRequestParams params=new AbRequestParams();
							params.put("spell", spell);
							params.put("user_id",WelcomeActivity.spf1.getString("userId", ""));
							mAbHttpUtil.setDebug(true);
							mAbHttpUtil.post("http://api.example//dict/nwexist", params, new AbStringHttpResponseListener(){
								@Override
								public void onSuccess(int statusCode,String sc_result){
									super.onSuccess(statusCode, sc_result);
									// Not saved, so the star starts unselected. The click handler
									// picks add or delete from the current selected state, which
									// flips only when the server confirms with "1".
									if(sc_result.equals("2")){
										sc.setSelected(false);
										sc.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// For example, an unselected star calls addSc, and a
												// "1" reply selects it so the next click calls
												// deleteSc.
												if(sc.isSelected()){
													((AbActivity) mActivity).showProgressDialog("正在删除...");
													deleteSc();
												}else{
													((AbActivity) mActivity).showProgressDialog("正在添加...");
													addSc();
												}
											}
											private void deleteSc(){
												AbRequestParams params=new AbRequestParams();
												params.put("spell", spell);
												params.put("user_id",WelcomeActivity.spf1.getString("userId", ""));
												mAbHttpUtil.setDebug(true);
												mAbHttpUtil.post("http://api.example/dict/nwdelete", params, new AbStringHttpResponseListener(){
													@Override
													public void onSuccess(int statusCode,String result){
														super.onSuccess(statusCode, result);
														// "1" unselects the star and "0" reports the word as
														// already gone. Any other reply changes nothing, and
														// onFinish still closes the dialog.
														if(result.equals("1")){
															((AbActivity) mActivity).showToast("删除成功");
															sc.setSelected(false);
														}else if(result.equals("0")){
															((AbActivity) mActivity).showToast("该单词可能已从生词本删除");
														}
														
													}
													@Override
													public void onFinish(){
														super.onFinish();
														((AbActivity) mActivity).removeProgressDialog();
													}
												});
												
												
											}
											private void addSc(){
												AbRequestParams params=new AbRequestParams();
												params.put("spell", spell);
												params.put("user_id",WelcomeActivity.spf1.getString("userId", ""));
												mAbHttpUtil.setDebug(true);
												mAbHttpUtil.post("http://api.example/dict/nwadd", params, new AbStringHttpResponseListener(){
													@Override
													public void onSuccess(int statusCode,String result){
														// Same contract as the delete reply: "1" selects the
														// star, "0" reports the word as already saved.
														if(result.equals("1")){
															((AbActivity) mActivity).showToast("添加成功");
															sc.setSelected(true);
														}else if(result.equals("0")){
															((AbActivity) mActivity).showToast("该单词可能已加入生词本");
														}
													}
													@Override
													public void onFinish(){
														super.onFinish();
														((AbActivity) mActivity).removeProgressDialog();
													}
												});
											}
										});
										
									}else if(sc_result.equals("1")){
										sc.setSelected(true);
										sc.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if(sc.isSelected()){
													((AbActivity) mActivity).showProgressDialog("正在删除...");
													deleteSc();
												}else{
													((AbActivity) mActivity).showProgressDialog("正在添加...");
													addSc();
												}
											}
											private void addSc(){
												AbRequestParams params=new AbRequestParams();
												params.put("spell", spell);
												params.put("user_id",WelcomeActivity.spf1.getString("userId", ""));
												mAbHttpUtil.setDebug(true);
												mAbHttpUtil.post("http://api.example/dict/nwadd", params, new AbStringHttpResponseListener(){
													@Override
													public void onSuccess(int statusCode,String result){
														if(result.equals("1")){
															((AbActivity) mActivity).showToast("添加成功");
															sc.setSelected(true);
														}else if(result.equals("0")){
															((AbActivity) mActivity).showToast("该单词可能已加入生词本");
														}
													}
													@Override
													public void onFinish(){
														super.onFinish();
														((AbActivity) mActivity).removeProgressDialog();
													}
												});
											}
											private void deleteSc(){
												AbRequestParams params=new AbRequestParams();
												params.put("spell", spell);
												params.put("user_id",WelcomeActivity.spf1.getString("userId", ""));
												mAbHttpUtil.setDebug(true);
												mAbHttpUtil.post("http://api.example/dict/nwdelete", params, new AbStringHttpResponseListener(){
													@Override
													public void onSuccess(int statusCode,String result){
														super.onSuccess(statusCode, result);
														if(result.equals("1")){
															((AbActivity) mActivity).showToast("删除成功");
															sc.setSelected(false);
														}else if(result.equals("0")){
															((AbActivity) mActivity).showToast("该单词可能已从生词本删除");
														}
													}
													@Override
													public void onFinish(){
														super.onFinish();
														((AbActivity) mActivity).removeProgressDialog();
													}
													@Override
													public void onFailure(int statusCode, String error, Throwable throwable) {
														super.onFailure(statusCode, error, throwable);
														((AbActivity) mActivity).showToast("网络异常");
													}
												});
											}
										});
										
									}else {
										((AbActivity) mActivity).showToast(sc_result);
									}
								}
							});
							
						}else{
							// Without login, the add icon is shown and a click only asks the user
							// to log in; the selected state is not touched.
							sc.setBackgroundResource(R.drawable.add_icon);
							sc.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									((AbActivity) mActivity).showToast("请先登录!");
									
								}
							});
						}
						
					
					}


					// The progress dialog is removed in onSuccess and onFailure instead, so
					// nothing is done here.
					@Override
					public void onFinish() {
						super.onFinish();
						
					}


					@Override
					public void onFailure(int statusCode, String error,
							Throwable throwable) {
						// Closes the dialog that callers open before getdownLoad.
						super.onFailure(statusCode, error, throwable);
						((AbActivity) getActivity()).showToast("网络异常");
						((AbActivity) mActivity).removeProgressDialog();
					}
				});
    }
    
    
   /**
    * Keyboard search action: non-empty text becomes input and is looked up, then the result pane
    * replaces the suggestion list.
    */
   private void textsearch(){
	   et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
		    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        if(!et.getText().toString().equals("")){
					input=et.getText().toString();
					getdownLoad(input);
					lv.setVisibility(View.GONE);
					scroll.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(getActivity(), "请输入单词", Toast.LENGTH_SHORT).show();
				}
		        // Returning true only for the search action leaves other editor actions to their
		        // default handling.
		        handled = true;
		    }
		    return handled;
		}
	});
   }
   
    /**
     * Looks up input, which afterTextChanged keeps equal to the box text. setOnClickListener
     * replaces any earlier listener, so repeated calls leave one.
     */
    private void search(){
    	search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!et.getText().toString().equals("")){
					((AbActivity) mActivity).showProgressDialog("正在加载...");
				getdownLoad(input);
				lv.setVisibility(View.GONE);
				scroll.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(getActivity(), "请输入单词", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
    /**
     * The clear button shows only while the box has text. Clearing it fires afterTextChanged again
     * with empty text.
     */
    private void clearListen(){
    	if(!et.getText().toString().equals("")){
    		clear.setVisibility(View.VISIBLE);
    		clear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					et.setText("");
				}
			});
    	}else{
    		clear.setVisibility(View.GONE);

    	}
    }
    
    private void edittextListen(){
    	et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				clearListen();
				input=et.getText().toString();
				getCompletions(et.getText().toString());
				if(!et.getText().toString().equals("")){
					scroll.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					// These listeners are registered only here, so the search button and keyboard
					// search do nothing until text is first typed.
					search();
					textsearch();
				}else {
					scroll.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
					// With an empty box, the result pane returns and a lookup is posted for the
					// empty input.
					getdownLoad(input);
				}
				
				
			}
			
			// Fetches completion suggestions for the typed text
			private void getCompletions(String spell){
				AbRequestParams params = new AbRequestParams();
				params.put("spell", spell);
				mAbHttpUtil.setDebug(true);
				mAbHttpUtil.post("http://api.example/dict/acomplete", params,
						new AbStringHttpResponseListener() {
							@Override
							public void onSuccess(int statusCode, String result) {
								super.onSuccess(statusCode, result);
								
								// A fresh list per reply. A JSONException stops the loop, keeping
								// the entries parsed so far.
								list=new ArrayList<Dict>();
								try {
									JSONArray ja=new JSONArray(result);
									// For example, [{"spell":"bon"},{"spell":"bonjour"}] yields
									// two Dict items in that order, and item 1 is "bonjour".
									for(int i=0;i<ja.length();i++){
										dict=new Dict();
										JSONObject jobj=ja.getJSONObject(i);
										dict.setWord(jobj.getString("spell"));
										list.add(dict);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// A new adapter is built per reply rather than updating the old
								// one.
								adapter=new DictionaryAdapter(list, getActivity());
								lv.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
							@Override
						public void onFinish() {
							super.onFinish();
						}
							@Override
							public void onFailure(int statusCode, String error,
									Throwable throwable) {
								super.onFailure(statusCode, error, throwable);
								((AbActivity) mActivity).showToast("网络异常");
							}
						});
		    }
    });
    }
    
    private void edittexttouchListen(){
    	et.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN switches to the suggestion list; returning false lets the EditText
			// still take focus and place the cursor.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				scroll.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		((AbActivity) getActivity()).showProgressDialog("正在加载...");
		// position indexes the list from the latest completion reply.
		dict=list.get(position);
		// setText fires afterTextChanged synchronously, which shows the list and hides the result
		// pane. The visibility lines after getdownLoad must therefore come after this call to undo
		// that.
		et.setText(dict.getWord());
		input=dict.getWord();
		getdownLoad(dict.getWord());
		lv.setVisibility(View.GONE);
		scroll.setVisibility(View.VISIBLE);
	}

	/**
	 * Both "in" and "out" reset input, hide the title bar, swap in a fresh DictionaryFragment and
	 * show the menu content. commitAllowingStateLoss lets the swap commit even after the activity
	 * state is saved.
	 */
	protected BroadcastReceiver receiver = new BroadcastReceiver() {
 	   
        @Override  
        public void onReceive(Context context, Intent intent) {
     	  Log.e("haha", intent.getAction());
            if("in".equals(intent.getAction())){  
            	input="bonjour";
            	SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
            	getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, new DictionaryFragment())
                .commitAllowingStateLoss();
     	      SlidingMenuActivity.menu.showContent();
            }
            if("out".equals(intent.getAction())){
            	input="bonjour";
       		 	SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
        	   getActivity().getSupportFragmentManager()
               .beginTransaction()
               .replace(R.id.content_frame, new DictionaryFragment())
               .commitAllowingStateLoss();
     	      SlidingMenuActivity.menu.showContent();
            }
        }  
    };
    

//fragment销毁的时候关闭语音引擎
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(tts!=null){
			tts.shutdown();
		}
	}

	//在此处停止广播
	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in onAttach.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter inf=new IntentFilter();  
        inf.addAction("in");  
        inf.addAction("out");  
        // getActivity is already the attached activity here because super.onAttach has run.
        getActivity().registerReceiver(receiver, inf);
	}
	
}
