/*
 * Shows the words one user saved for one week as a list fetched from the server. onActivityCreated
 * shows a progress dialog, starts the request in showList, and wires the item and back listeners.
 * The response callback fills arrayList and puts it into the ListView. State is shared through
 * FragmentSc's static spf and editor: the week number is read from spf, and a tapped word is
 * written under "scword" for FragmentListDetail to read after the fragment swap.
 */
package org.eldelio.dictionnaire.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.adapter.Sc_Adapter;
import org.eldelio.dictionnaire.entities.Dict;

public class FragmentList extends Fragment {
	Dict dict ;
	/**
	 * Rebuilt on every successful response; item clicks index into it by list position, so it must
	 * hold the same items, in the same order, as the adapter.
	 */
	private ArrayList<Dict> arrayList;
	private Sc_Adapter adp;
	private ListView lv;
	private ImageView back;
	private AbHttpUtil mAbHttpUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		View view = inflater.inflate(R.layout.list, null);
		lv = (ListView) view.findViewById(R.id.lv);
		back = (ImageView) view.findViewById(R.id.main_homePageBtn);
		
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((AbActivity) getActivity()).showProgressDialog("正在加载...");
		showList();
		itemClick();
		back();
	}
	private void back() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns to the week grid by replacing this fragment in content_frame, so
				// FragmentSc is created again and reloads its weeks.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, new FragmentSc())
						.commit();
			}
		});
	}
	/**
	 * 单个条目的点击事件，，可以让其进入单词的详细界面
	 */
	private void itemClick() {
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dict = arrayList.get(position);
				// editor writes to the same preferences that FragmentSc.spf reads, so
				// FragmentListDetail finds the tapped word under "scword". Both statics are
				// assigned only when a week cell is tapped in FragmentSc, which is how this screen
				// is reached.
				FragmentSc.editor.putString("scword", dict.getWord());
				FragmentSc.editor.commit();
				
				getActivity().getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in)
						.replace(R.id.content_frame, new FragmentListDetail())
						.commit();
			}
		});
	}

	/**
	 * 拿到url，拿到单词的集合的映射，得到集合
	 */
	private void showList() {
		AbRequestParams params=new AbRequestParams();
		// user_id comes from WelcomeActivity's preferences and weekno from the week FragmentSc
		// stored, e.g. "3" after the third grid cell; both fall back to empty strings when absent.
		params.put("user_id", WelcomeActivity.spf1.getString("userId",""));
		params.put("weekno", FragmentSc.spf.getString("week", ""));
		mAbHttpUtil.setDebug(true);
		mAbHttpUtil.post("http://wordbook.example/dict/noteweek",params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String response) {
				// A reply can arrive after the fragment has been detached; getActivity() is then
				// null, and the callback returns before it touches views or the dialog.
				if (getActivity() == null) return;
				super.onSuccess(statusCode, response);
				try {
					arrayList = new ArrayList<Dict>();
					// The body must be a JSON array of objects, each holding a "spell" string; any
					// other shape lands in the catch, which shows a toast and still dismisses the
					// dialog.
					JSONArray ja = new JSONArray(response);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jobj = ja.getJSONObject(i);
						dict = new Dict();
						dict.setWord(jobj.getString("spell"));
						arrayList.add(dict);
					}

					adp = new Sc_Adapter(arrayList, getActivity());
					lv.setAdapter(adp);
					adp.notifyDataSetChanged();

					((AbActivity) getActivity()).removeProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					((AbActivity) getActivity()).showToast("网络异常");
					((AbActivity) getActivity()).removeProgressDialog();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String response,
					Throwable error) {
				if (getActivity() == null) return;
				super.onFailure(statusCode, response, error);
				((AbActivity) getActivity()).showToast("网络异常");
				((AbActivity) getActivity()).removeProgressDialog();
			}
		});
	}

}
