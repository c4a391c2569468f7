/*
 * Plays a stream URL with a single MediaPlayer, driven by start commands. While a stream is
 * prepared it broadcasts the position and playing state every 500 ms. onStartCommand picks the
 * action from the MSG extra. play resets the player and prepares it asynchronously, and onPrepared
 * starts playback and the broadcast loop. The static current field lets other code see which list
 * entry was last asked to play.
 */
package org.eldelio.dictionnaire.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import org.eldelio.dictionnaire.entities.AppConstant;
import org.eldelio.dictionnaire.fragment.EcouteFragment;

/**
 * 电台播放服务：MSG 1 播放 url，2 暂停，4 继续；播放中每半秒广播一次
 * MUSIC_CURRENT（currentTime 当前位置，isplay 是否在播放）。
 */
public class PlayerService extends Service {
	public static int current = -1; // 正在播放的电台位置，-1 表示没有
	private MediaPlayer mediaPlayer;
	private Handler handler = new Handler();
	/**
	 * Reposts itself every 500 ms until removed. After a pause it keeps broadcasting, with isplay
	 * false.
	 */
	private Runnable sendCurrent = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setAction(EcouteFragment.MUSIC_CURRENT);
			intent.putExtra("currentTime", mediaPlayer.getCurrentPosition());
			intent.putExtra("isplay", mediaPlayer.isPlaying());
			sendBroadcast(intent);
			handler.postDelayed(this, 500);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				// Removing before posting keeps a second prepare from starting a parallel loop.
				handler.removeCallbacks(sendCurrent);
				handler.post(sendCurrent);
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// intent is read without a null check. START_NOT_STICKY means the system does not restart
		// the service with a null intent after killing it.
		switch (intent.getIntExtra("MSG", 0)) {
		case AppConstant.PlayerMsg.PLAY_MSG:
			current = intent.getIntExtra("listPosition", -1);
			play(intent.getStringExtra("url"));
			break;
		case AppConstant.PlayerMsg.PAUSE_MSG:
			if (mediaPlayer.isPlaying())
				mediaPlayer.pause();
			break;
		case AppConstant.PlayerMsg.CONTINUE_MSG:
			mediaPlayer.start();
			break;
		default:
			break;
		}
		return START_NOT_STICKY;
	}

	private void play(String url) {
		// Stops the loop first so no position is read while the player is being reset.
		handler.removeCallbacks(sendCurrent);
		try {
			// reset returns the player to idle, so setDataSource is allowed again after an earlier
			// stream. Any failure here is only logged.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync(); // 准备好后在 onPrepared 中开始播放
		} catch (Exception e) {
			Log.e("PlayerService", "play " + url, e);
		}
	}

	@Override
	public void onDestroy() {
		// The loop is removed before release, so the runnable never touches a released player.
		handler.removeCallbacks(sendCurrent);
		mediaPlayer.release();
		current = -1;
		super.onDestroy();
	}
}
