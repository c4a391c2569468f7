/*
 * Plays one lesson from the list passed in the intent extras and shows its timed lyrics. onCreate
 * sets up the MediaPlayer and the lyric list. load then plays the local mp3 if it exists, or else
 * the remote audio URI, and either parses the cached .lrc or downloads it first. readLyric fills
 * lrc_map, and a Runnable polls the player every 200 ms so showLyric can move lrcIndex to the line
 * being heard. prev and next change position and call load again; onDestroy stops the polling and
 * releases the player.
 */
package org.eldelio.dictionnaire.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.adapter.XinwenLyricAdapter;
import org.eldelio.dictionnaire.entities.Jiaocai;
import org.eldelio.dictionnaire.entities.LyricObject;

/**
 * 课文播放：播放一课的音频（已下载的从存储卡读，否则在线播放），
 * 显示它的 .lrc 歌词，当前播放的一句是 lrcIndex；上一课/下一课在 "list" 中移动。
 */
public class Jiaocai_AudioActivity2 extends Activity implements View.OnClickListener {
	/**
	 * Index into lrc_map of the line now playing; it is public static so other classes can read
	 * it, and load resets it to 0 for each lesson.
	 */
	public static int lrcIndex = 0; // 当前歌词行
	/**
	 * Matches [mm:ss] or [mm:ss.fraction] followed by the text. Group 1 is minutes, 2 seconds, 3
	 * the optional fraction digits and 4 the lyric. Lines that do not fit this shape, such as
	 * [ti:...] tags, are skipped.
	 */
	private static final Pattern LRC_LINE = Pattern
			.compile("\\[(\\d+):(\\d+)(?:\\.(\\d+))?\\](.*)");
	private ImageView back, prev, play, next;
	private TextView title;
	private ListView lyricList;
	private ArrayList<Jiaocai> list;
	private int position;
	private String path;
	private MediaPlayer mediaPlayer;
	/**
	 * Keys are consecutive indexes from 0 in file order, so showLyric can fetch line i with
	 * get(i). The adapter holds this same map, so it is cleared and refilled, never replaced.
	 */
	private TreeMap<Integer, LyricObject> lrc_map = new TreeMap<Integer, LyricObject>();
	private XinwenLyricAdapter adapter;
	private Handler handler = new Handler();
	/**
	 * Reposts itself every 200 ms for the activity's whole life, paused or not, but moves the
	 * highlight only while audio is playing.
	 */
	private Runnable showLyric = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer.isPlaying())
				showLyric(mediaPlayer.getCurrentPosition());
			handler.postDelayed(this, 200);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiaocai_audio);
		back = (ImageView) findViewById(R.id.audio_back);
		prev = (ImageView) findViewById(R.id.audio_prev);
		play = (ImageView) findViewById(R.id.audio_play);
		next = (ImageView) findViewById(R.id.audio_next);
		title = (TextView) findViewById(R.id.audio_title);
		lyricList = (ListView) findViewById(R.id.audio_lyric);
		back.setOnClickListener(this);
		prev.setOnClickListener(this);
		play.setOnClickListener(this);
		next.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		position = bundle.getInt("position");
		list = (ArrayList<Jiaocai>) getIntent().getSerializableExtra("list");
		((TextView) findViewById(R.id.audio_cname)).setText("法语听力 - " + bundle.getString("cname"));
		// JiaocaiItemAdapter 下载到的文件夹
		path = Environment.getExternalStorageDirectory().getPath() + "/examplevendor/lcfe/audio";
		adapter = new XinwenLyricAdapter(this, lrc_map);
		lyricList.setAdapter(adapter);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// prepareAsync in load ends here: playback starts by itself and the button switches to
		// play_selector, the image used while audio runs.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				play.setBackgroundResource(R.drawable.play_selector);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				play.setBackgroundResource(R.drawable.pause_selector);
			}
		});
		load();
		handler.post(showLyric);
	}

	// 播放 list 中 position 那一课
	private void load() {
		Jiaocai jiaocai = list.get(position);
		title.setText(jiaocai.getTitle());
		// Clearing the map and notifying the adapter straight away stops the previous lesson's
		// lyrics from showing while the new ones load.
		lrcIndex = 0;
		lrc_map.clear();
		adapter.notifyDataSetChanged();
		play.setBackgroundResource(R.drawable.pause_selector);
		File audio = new File(path, jiaocai.getName() + ".mp3");
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audio.exists() ? audio.getPath() : jiaocai.getAudioUri());
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Toast.makeText(this, "无法播放", Toast.LENGTH_LONG).show();
		}
		final File lrc = new File(path, jiaocai.getName() + ".lrc");
		// The cached lyric is reused only when its byte length equals lyricSize; a missing file
		// has length 0, so it is downloaded unless lyricSize is also 0. Example: lyricSize "2048"
		// and a 2048-byte file means no request is made.
		if (lrc.length() == Float.parseFloat(jiaocai.getLyricSize())) {
			readLyric(lrc);
		} else {
			AbHttpUtil util = AbHttpUtil.getInstance(this);
			util.post(jiaocai.getLyricUri(), new AbFileHttpResponseListener(lrc) {
				@Override
				public void onSuccess(int statusCode, File file) {
					super.onSuccess(statusCode, file);
					// 下载期间换了课就不再显示
					if (file.getName().equals(list.get(position).getName() + ".lrc"))
						readLyric(file);
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					super.onFailure(statusCode, content, error);
					Toast.makeText(Jiaocai_AudioActivity2.this, "网络异常", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	// 读 .lrc：每行 [mm:ss.xx]歌词，一句到下一句开始为止
	private void readLyric(File file) {
		lrc_map.clear();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			String line;
			LyricObject last = null;
			while ((line = reader.readLine()) != null) {
				Matcher m = LRC_LINE.matcher(line.trim());
				if (!m.matches())
					continue;
				// Fraction digits are padded and cut to three to give milliseconds: "5" becomes
				// 500, "25" 250, "123" stays 123, and no fraction gives 0. So [01:02.50] starts at
				// (1*60+2)*1000+500 = 62500 ms.
				String fraction = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
				LyricObject lyric = new LyricObject();
				lyric.begintime = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)))
						* 1000 + Integer.parseInt(fraction);
				// Each line ends where the next one begins, and the last stays open until the
				// track ends. If a later line starts earlier, the previous line's range becomes
				// empty and it is never selected.
				lyric.endtime = Integer.MAX_VALUE;
				lyric.lrc = m.group(4);
				if (last != null)
					last.endtime = lyric.begintime;
				lrc_map.put(lrc_map.size(), lyric);
				last = lyric;
			}
			reader.close();
		} catch (IOException e) {
			Log.e("lyric", file.getPath(), e);
		}
		adapter.notifyDataSetChanged();
	}

	// 找到 time 所在的那一句，设为当前行并滚到中间
	private void showLyric(int time) {
		// Linear scan for the line whose [begintime, endtime) holds time. When none matches, for
		// example before the first timestamp, lrcIndex keeps its old value.
		for (int i = 0; i < lrc_map.size(); i++) {
			LyricObject lyric = lrc_map.get(i);
			if (time >= lyric.begintime && time < lyric.endtime) {
				// Only a change of line redraws and scrolls, so the 200 ms polling does not keep
				// re-scrolling. The current line is placed half the list's height from its top.
				if (i != lrcIndex) {
					lrcIndex = i;
					adapter.notifyDataSetChanged();
					lyricList.setSelectionFromTop(i, lyricList.getHeight() / 2);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_back:
			finish();
			break;
		case R.id.audio_play:
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				play.setBackgroundResource(R.drawable.pause_selector);
			} else {
				mediaPlayer.start();
				play.setBackgroundResource(R.drawable.play_selector);
			}
			break;
		case R.id.audio_prev:
			if (position > 0) {
				position--;
				load();
			} else
				Toast.makeText(this, "没有上一课了", Toast.LENGTH_SHORT).show();
			break;
		case R.id.audio_next:
			if (position < list.size() - 1) {
				position++;
				load();
			} else
				Toast.makeText(this, "没有下一课了", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Polling stops before release, because showLyric calls isPlaying on the player.
		handler.removeCallbacks(showLyric);
		mediaPlayer.release();
		super.onDestroy();
	}
}
