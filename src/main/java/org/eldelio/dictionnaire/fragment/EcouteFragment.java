/*
 * Shows a listening screen with two parts: a three-row list of course categories, each opening a
 * JiaocaiFragment, and a sliding drawer that plays online radio stations through a player service.
 * onCreateView binds the views and builds the list, then requests the station list, which fills
 * the intro texts and the static radioList indexed by the ViewFlipper page. A play tap sends a
 * play intent to the service and starts a 200 ms TimerTask whose ticks go to the Handler, which
 * marks the station playing once the service reports playback, or gives up after 100 s. The
 * service's progress broadcasts reach HomeReceiver, which updates buffer and isplay; the handler
 * and the prev/next logic read both.
 */
package org.eldelio.dictionnaire.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.LoginActivity;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.adapter.EcouteAdapter;
import org.eldelio.dictionnaire.entities.AppConstant;
import org.eldelio.dictionnaire.entities.Ecoute;
import org.eldelio.dictionnaire.entities.Radio;
import org.eldelio.dictionnaire.service.PlayerService;
import org.eldelio.dictionnaire.utils.Common;
import org.eldelio.dictionnaire.view.MultiDirectionSlidingDrawer;

public class EcouteFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private ArrayList<Ecoute> list;
	private ListView listview;
	private EcouteAdapter adapter;
	private ImageView content2left, content2right, backImg;
	MultiDirectionSlidingDrawer mDrawer;
	private AbHttpUtil httpUtil;
	private View view;
	private ImageView play;
	private ImageView prev;
	private ImageView next;
	public static final String REPEAT_ACTION = "com.wwj.action.REPEAT_ACTION";
	public static final String SHUFFLE_ACTION = "com.wwj.action.SHUFFLE_ACTION";
	public static final String UPDATE_ACTION = "com.wwj.action.UPDATE_ACTION";
	public static final String CTL_ACTION = "com.wwj.action.CTL_ACTION";
	public static final String MUSIC_CURRENT = "com.wwj.action.MUSIC_CURRENT";
	public static final String MUSIC_DURATION = "com.wwj.action.MUSIC_DURATION";
	/**
	 * The two arrays are read pairwise by index in initAdapter, so they must keep the same length,
	 * at least three.
	 */
	private String[] fname = { "Texte", "Actualité", "Littérature" };
	private String[] cname = { "法语教材", "新闻时事", "法语文学" };
	private HomeReceiver homeReceiver;
	private boolean isPause;// 暂停中
	private ViewFlipper flipper;
	private TextView tv7;
	private GestureDetector detector;
	private TextView intro1, intro2, intro3, intro4, intro5, intro6, intro7,
			intro8;
	private MultiDirectionSlidingDrawer drawer;
	private ImageView hand;
	/**
	 * time_count is the remaining wait in milliseconds for the current load; pre_position is the
	 * station index that load was started on, compared later by next and previous.
	 */
	private int time_count, pre_position;
	private Button btn_down;
	private boolean isFirstTime = true;
	private boolean isPlaying;// 正在播放
	public static boolean thread_flag = true;
	private ProgressBar pb;
	private boolean net_isok;
	/**
	 * Static, so the station list outlives this fragment and is shared by every instance; play()
	 * indexes it with currentposition.
	 */
	public static ArrayList<Radio> radioList = new ArrayList<Radio>();
	/**
	 * Step counter for next and previous, kept apart from currentposition; each clamps it to the
	 * list bounds and shows a toast when it runs past them.
	 */
	private int listPosition = 0;
	/**
	 * Index of the ViewFlipper page shown, which is also the station play() sends to the service.
	 */
	private int currentposition = 0;
	private int i_position = -1;// 记录底部区数据状态,-2被取消，-1待加载，0已加载，1正在播放，
	private int get_position;// 获取到service传过来的current position来进行区分
	/**
	 * Last currentTime extra from the service broadcast, or -1 when the extra is absent; a value
	 * above zero means playback has progressed.
	 */
	private int buffer;
	/**
	 * The polling task of the latest load; a new load or a drawer close cancels it first.
	 */
	TimerTask task;
	/**
	 * Last isplay flag from the service broadcast, read by the polling task and by next and
	 * previous.
	 */
	private boolean isplay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ecoute, null);
		// init must run first because every later step uses the views and objects it looks up:
		// initAdapter needs list and listview, and LoadList writes into the intro views.
		init();
		initAdapter();
		LoadList();
		buttonListener();
		movetoLeftRight();
		listviewlistener();
		return view;
	}

	private void buttonListener() {
		play.setOnClickListener(this);
		prev.setOnClickListener(this);
		next.setOnClickListener(this);
		flipper.setOnClickListener(this);
		backImg.setOnClickListener(this);
		// Closing the drawer ends any pending load and stops the service, and resets isFirstTime
		// so the next play tap starts a fresh load instead of a pause or continue.
		drawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				if (task != null) {
					task.cancel();
				}
				play.setBackgroundResource(R.drawable.pause_selector);
				pb.setVisibility(View.GONE);
				isFirstTime = true;
				hand.setBackgroundResource(R.drawable.signal_sleeping);
				// 关闭时停止播放服务
				Intent intent_s = new Intent();
				intent_s.setAction("org.example.mydictionary.service.MUSIC_SERVICE");
				getActivity().stopService(intent_s);
			}
		});
		drawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				hand.setBackgroundResource(R.drawable.signal_working);
			}
		});
	}

	private void LoadList() {
		httpUtil.setDebug(true);
		// The response is read as a JSON array of objects with intro, src and title strings;
		// radioList is filled only inside onSuccess.
		httpUtil.post("http://radio.example/radio/list",
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// If the body is not a JSON array, the exception fires before clear() and
						// the earlier list stays; a bad entry midway leaves only the entries
						// parsed before it.
						try {
							JSONArray ja = new JSONArray(content);
							radioList.clear();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jobj = ja.getJSONObject(i);
								Radio radio = new Radio();
								radio.setIntro(jobj.getString("intro"));
								radio.setSrc(jobj.getString("src"));
								radio.setTitle(jobj.getString("title"));
								radioList.add(radio);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Fills the eight intro views from the first eight entries, so a
						// response with fewer than eight radios counts as a failure. radioList is
						// static and cleared before a repeated load refills it.
						if (radioList.size() < 8) {
							Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
							return;
						}
						intro1.setText(radioList.get(0).getIntro());
						intro2.setText(radioList.get(1).getIntro());
						intro3.setText(radioList.get(2).getIntro());
						intro4.setText(radioList.get(3).getIntro());
						intro5.setText(radioList.get(4).getIntro());
						intro6.setText(radioList.get(5).getIntro());
						intro7.setText(radioList.get(6).getIntro());
						intro8.setText(radioList.get(7).getIntro());
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						// The fragment may be detached when the request fails, so the toast is
						// skipped then.
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void sendProgressMessage(int bytesWritten,
							int bytesTotal) {
						// 返回打印数据大小
						super.sendProgressMessage(bytesWritten, bytesTotal);
						Log.e("haha", bytesWritten + bytesTotal + "");
					}
				});
	}

	private void listviewlistener() {
		// 绑定监听器
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				SlidingMenuActivity.mAbTitleBar.setVisibility(View.GONE);
				// 以点的位置查找,以点的位置开始换fragment
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(
								R.id.content_frame,
								new JiaocaiFragment(position + 1, list.get(position)
										.getCname())).commit();
			}
		});
	}

	/**
	 * Builds one Ecoute per index of fname and cname, three in all, and binds them to the list; it
	 * relies on init having created list and listview.
	 */
	private void initAdapter() {
		for (int i = 0; i < 3; i++) {
			Ecoute ecoute = new Ecoute();
			ecoute.setCname(cname[i]);
			ecoute.setFname(fname[i]);
			list.add(ecoute);
		}
		adapter = new EcouteAdapter(context, list);
		listview.setAdapter(adapter);
	}

	// 控制左右slidingmenu的滑动
	private void movetoLeftRight() {
		content2left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SlidingMenuActivity.menu.showMenu();
			}
		});
		content2right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right menu opens only when the stored isLogin flag is true; otherwise
				// LoginActivity is started with the otherin/hold transition.
				boolean isLogin = WelcomeActivity.spf1.getBoolean("isLogin",
						false);
				if (isLogin) {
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

	private void init() {
		context = getActivity();
		content2left = (ImageView) view.findViewById(R.id.iv_content2left);
		content2right = (ImageView) view.findViewById(R.id.iv_content2right);
		listview = (ListView) view.findViewById(R.id.ecoutelist);
		list = new ArrayList<Ecoute>();
		// mDrawer and drawer below look up the same id, so they refer to the same view.
		mDrawer = (MultiDirectionSlidingDrawer) view.findViewById(R.id.drawer);
		httpUtil = AbHttpUtil.getInstance(getActivity());
		play = (ImageView) view.findViewById(R.id.play);
		prev = (ImageView) view.findViewById(R.id.prev);
		next = (ImageView) view.findViewById(R.id.next);
		homeReceiver = new HomeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MUSIC_CURRENT);
		// The receiver listens for MUSIC_CURRENT alone and is unregistered in onDestroy.
		getActivity().registerReceiver(homeReceiver, filter);
		flipper = (ViewFlipper) view.findViewById(R.id.fl_result_pic);
		tv7 = (TextView) view.findViewById(R.id.title7);
		tv7.setText("Rire & Chansons");
		intro1 = (TextView) view.findViewById(R.id.intro1);
		intro2 = (TextView) view.findViewById(R.id.intro2);
		intro3 = (TextView) view.findViewById(R.id.intro3);
		intro4 = (TextView) view.findViewById(R.id.intro4);
		intro5 = (TextView) view.findViewById(R.id.intro5);
		intro6 = (TextView) view.findViewById(R.id.intro6);
		intro7 = (TextView) view.findViewById(R.id.intro7);
		intro8 = (TextView) view.findViewById(R.id.intro8);
		drawer = (MultiDirectionSlidingDrawer) view.findViewById(R.id.drawer);
		hand = (ImageView) view.findViewById(R.id.handle);
		hand.setBackgroundResource(R.drawable.signal_sleeping);
		pb = (ProgressBar) view.findViewById(R.id.pb);
		backImg = (ImageView) view.findViewById(R.id.back_img);
		Log.e("eeeeeee", PlayerService.current + "");
		// A current value other than -1 means the service already holds a station when the view is
		// built, so i_position becomes 0 and next and previous restore the button from
		// get_position and isplay.
		if (PlayerService.current != -1) {
			i_position = 0;
			get_position = PlayerService.current;
			hand.setBackgroundResource(R.drawable.signal_working);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Going back is ignored on the first page; previous() runs before previoisPic, so it
		// compares pre_position with listPosition rather than with the not yet moved
		// currentposition.
		case R.id.prev:
			if (currentposition != 0) {
				previous();
				previoisPic();
			}
			break;
		case R.id.next:
			// nextPic runs first, so next() compares pre_position with the already advanced
			// currentposition.
			nextPic();
			next();
			break;

		case R.id.play:
			if (task != null)
				task.cancel();
			// 100 000 ms counted down by 200 per tick reaches exactly zero on the 500th tick, the
			// 100 s timeout tested in the task.
			time_count = 1000 * 100;
			Log.e("eee", isFirstTime + "**" + isPlaying + "**" + isPause);
			net_isok = Common.getNetIsAvailable(getActivity());
			if (net_isok) { // 有网络
				// A first-time tap starts a load; later taps only pause or continue the service.
				if (isFirstTime) {
					// With no station list there is nothing to play.
					if (radioList.isEmpty()) {
						Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
						return;
					}
					// A visible progress bar on a first-time tap, once a task was started, means a
					// load is still pending, so this tap cancels it instead of starting a second one.
					if (pb.isShown() && task != null) {
						handler.sendEmptyMessage(10088);
						task.cancel();
						return;
					}
					// pre_position records which station this load belongs to, and i_position -1
					// marks it pending until the handler sees playback or a timeout.
					pb.setVisibility(View.VISIBLE);
					pre_position = currentposition;
					i_position = -1;
					// 设置任务并立即执行，设置循环执行，循环周期200ms
					task = new TimerTask() {
						@Override
						public void run() {
							time_count = time_count - 200;
							if (time_count == 0) {// 100s后未读取到数据(buffer==0)
								handler.sendEmptyMessage(10086);
							} else if (time_count > 0) {
								// Until a broadcast reports isplay true, ticks send nothing; the
								// first tick after one lets the handler mark the station playing.
								if (isplay)
									handler.sendEmptyMessage(10087);
							}
						}
					};
					Timer timer = new Timer();
					timer.schedule(task, 0, 200);
					play();
				} else {
					// play_selector is shown while playing and pause_selector while paused; when
					// neither flag is set the tap does nothing.
					if (isPlaying) {
						play.setBackgroundResource(R.drawable.pause_selector);
						intent.setAction("org.example.mydictionary.service.MUSIC_SERVICE");
						intent.putExtra("MSG", AppConstant.PlayerMsg.PAUSE_MSG);
						getActivity().startService(intent);
						isPlaying = false;
						isPause = true;
					} else if (isPause) {
						play.setBackgroundResource(R.drawable.play_selector);
						intent.setAction("org.example.mydictionary.service.MUSIC_SERVICE");
						intent.putExtra("MSG", AppConstant.PlayerMsg.CONTINUE_MSG);
						getActivity().startService(intent);
						isPause = false;
						isPlaying = true;
					}
				}
			} else {
				Toast.makeText(getActivity(), "您的网络未连接，请设置网络！",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	// 播放
	public void play() {
		// The play tap checks radioList is non-empty first, and nextPic and previoisPic keep
		// currentposition within it.
		play.setBackgroundResource(R.drawable.play_selector);
		Radio radio = radioList.get(currentposition);
		Intent intent = new Intent();
		intent.setAction("org.example.mydictionary.service.MUSIC_SERVICE");
		intent.putExtra("listPosition", currentposition);
		intent.putExtra("url", radio.getSrc());
		intent.putExtra("MSG", AppConstant.PlayerMsg.PLAY_MSG);
		getActivity().startService(intent);
	}

	// 下一首
	public void next() {
		// Restores the play button and flags for the station just shown; e.g. after a load on
		// station 2 plays (i_position 1, pre_position 2), moving to 3 gives 2 != 3, so the button
		// shows pause, isFirstTime is set, and a tap starts a new load on 3.
		listPosition++;
		if (listPosition <= radioList.size() - 1) {
			// Pending load: the spinner and play icon come back only on the station it belongs to,
			// and isFirstTime stays true either way.
			if (i_position == -1) {
				if (pre_position == currentposition) {
					pb.setVisibility(View.VISIBLE);
					play.setBackgroundResource(R.drawable.play_selector);
					isFirstTime = true;
				} else {
					pb.setVisibility(View.GONE);
					play.setBackgroundResource(R.drawable.pause_selector);
					isFirstTime = true;
				}
			} else if (i_position == 1) {
				if (pre_position == currentposition) {
					play.setBackgroundResource(R.drawable.play_selector);
					isPlaying = true;
					isPause = false;
					isFirstTime = false;
				} else {
					play.setBackgroundResource(R.drawable.pause_selector);
					isPlaying = false;
					isPause = true;
					isFirstTime = true;
				}
			}
			// i_position == -2 时表示播放已被取消，恢复按钮状态
			 else if (i_position == -2) {
				pb.setVisibility(View.GONE);
				play.setBackgroundResource(R.drawable.pause_selector);
				isFirstTime = true;
			}
			else if (get_position == currentposition) {
				isFirstTime = false;
				if (isplay) {
					play.setBackgroundResource(R.drawable.play_selector);
					isPlaying = true;
					isPause = false;
				} else {
					play.setBackgroundResource(R.drawable.pause_selector);
					isPlaying = false;
					isPause = true;
				}
			} else {
				// 没有保存position的话
				play.setBackgroundResource(R.drawable.pause_selector);
				isPlaying = false;
				isPause = true;
				isFirstTime = true;
			}
		} else {
			// Past the end, listPosition is clamped to the last index and the button state is left
			// unchanged.
			listPosition = radioList.size() - 1;
			Toast.makeText(getActivity(), "没有下一首了", Toast.LENGTH_SHORT).show();
		}
	}

	// 上一首
	public void previous() {
		// Mirrors next() but tests pre_position and get_position against the decremented
		// listPosition; going back from 3 to 2 with playback started on 2 restores the playing
		// flags.
		listPosition--;
		if (listPosition >= 0) {
			if (i_position == -1) {
				if (pre_position == listPosition) {
					pb.setVisibility(View.VISIBLE);
					play.setBackgroundResource(R.drawable.play_selector);
					isFirstTime = true;
				} else {
					pb.setVisibility(View.GONE);
					play.setBackgroundResource(R.drawable.pause_selector);
					isFirstTime = true;
				}
			} else if (i_position == 1) {
				if (pre_position == listPosition) {
					play.setBackgroundResource(R.drawable.play_selector);
					isPlaying = true;
					isPause = false;
					isFirstTime = false;
				} else {
					play.setBackgroundResource(R.drawable.pause_selector);
					isPlaying = false;
					isPause = true;
					isFirstTime = true;
				}
			}
			else if (i_position == -2) {
				pb.setVisibility(View.GONE);
				play.setBackgroundResource(R.drawable.pause_selector);
				isFirstTime = true;
			} else if (get_position == listPosition) {
				isFirstTime = false;
				if (isplay) {
					play.setBackgroundResource(R.drawable.play_selector);
					isPlaying = true;
					isPause = false;
				} else {
					play.setBackgroundResource(R.drawable.pause_selector);
					isPlaying = false;
					isPause = true;
				}
			} else {
				play.setBackgroundResource(R.drawable.pause_selector);
				isPlaying = false;
				isPause = true;
				isFirstTime = true;
			}
		} else {
			// Below zero, listPosition is clamped to 0.
			listPosition = 0;
			Toast.makeText(getActivity(), "没有上一首了", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 接收播放服务发出的播放进度广播
	 */
	public class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MUSIC_CURRENT)) {
				// 获得当前播放位置和播放状态
				buffer = intent.getIntExtra("currentTime", -1);
				isplay = intent.getBooleanExtra("isplay", false);
				if( buffer>0){
					pb.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init.
		getActivity().unregisterReceiver(homeReceiver);// 取消注册广播接收者
		isFirstTime = true;
	}

	/**
	 * Built with the no-argument constructor, so messages run on the thread that creates the
	 * fragment; codes 10086, 10087 and 10088 come from the polling task and the play button.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages may arrive after the fragment leaves its activity, so they are dropped
			// then.
			if (getActivity() == null) return;
			switch (msg.what) {
			// Timeout: the service is stopped and i_position set to -2 only if no progress was
			// reported; otherwise the polling just ends.
			case 10086:
				task.cancel();
				if (buffer <= 0) {
					pb.setVisibility(View.GONE);
					isFirstTime = true;
					Intent intent = new Intent(getActivity(),
							PlayerService.class);// service关闭
					getActivity().stopService(intent);
					play.setBackgroundResource(R.drawable.pause_selector);
					i_position = -2;  //如果超时时间到了,i_position就是-2了
					task.cancel();
					Toast.makeText(getActivity(), "请点击重试", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 10087:
				// Playback started: the flags now make the next tap a pause, and i_position 1 lets
				// next and previous recognise this station by pre_position.
				isFirstTime = false;
				isPlaying = true;
				isPause = false;
				i_position = 1;
				task.cancel(); // 读到数据后取消
				break;
			case 10088:
				// The user cancelled a pending load: same reset as a timeout, but without checking
				// buffer.
				pb.setVisibility(View.GONE);
				isFirstTime = true;
				Intent intent = new Intent(getActivity(), PlayerService.class);// service关闭
				getActivity().stopService(intent);
				play.setBackgroundResource(R.drawable.pause_selector);
				i_position = -2;  //主动关闭播放
				Toast.makeText(getActivity(), "播放被取消", Toast.LENGTH_LONG).show();
				task.cancel();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Advances only while another station exists; with an empty radioList the bound is -1, so
	 * nothing moves.
	 */
	private void nextPic() {
		// 往左滑动显示下一幅图片
		if (currentposition >= 0 && currentposition < radioList.size() - 1) {
			currentposition++;
			// 显示下一幅 图片
			flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_left_out));
			flipper.showNext();
		}
	}

	private void previoisPic() {
		// Moves back only from a page above the first, using the right-push animations.
		if (currentposition > 0 && currentposition <= radioList.size() - 1) {
			currentposition--;
			if (currentposition < 0) {
				currentposition = radioList.size() - 1;
			}
			flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_right_out));
			flipper.showPrevious();
		}
	}

}
