/*
 * Splash screen that sets up first-run preferences, starts MyService, adds a launcher shortcut
 * once, and checks for a newer version before moving on. onCreate records flags in the
 * "userSettings" preferences and, on later launches, posts install data until one upload succeeds.
 * It then fades the welcome image in over three seconds. When the fade ends, checkversion queries
 * the server, and mHandler's msg_notfindnewversion case opens SlidingMenuActivity and closes this
 * screen. The static editor1 is shared with the upload callback that sets "isupload".
 */
package org.eldelio.dictionnaire.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.entities.Constant;
import org.eldelio.dictionnaire.service.MyService;
import org.eldelio.dictionnaire.utils.SaveParam;
import org.eldelio.dictionnaire.utils.UpdateManager;

/**
 * 欢迎界面
 * 
 */
public class WelcomeActivity extends Activity {
	
	private boolean isFirst;
	private AbHttpUtil util;
	private String code, name;

	public static PackageManager manager;
	/**
	 * Filled in onCreate and again in getUserData, then read by the version check; it stays null
	 * if the package lookup fails.
	 */
	public static PackageInfo info = null;
	
	public static SharedPreferences spf1;
	public static SharedPreferences.Editor editor1;
	public  MyService.MyBinder binder;
	public MyService myService;
	
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (MyService.MyBinder) service;
			myService = binder.getService();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		util = AbHttpUtil.getInstance(getApplicationContext());
		manager = getPackageManager();
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 是否首次启动
		spf1 = getSharedPreferences("userSettings",Context.MODE_PRIVATE);
		editor1 = spf1.edit();
		// With no stored value this defaults to true, so a fresh install writes the defaults and
		// skips the install upload; that upload first happens on the second launch.
		isFirst = spf1.getBoolean("isFirst", true);
		if (isFirst) {
			editor1.putBoolean("isFirst", false);
			editor1.putBoolean("isLogin", false);
			editor1.putBoolean("remember", false);
			editor1.putBoolean("autoLogin", false);
			editor1.commit();
		} else {
			// "isupload" is set only by a successful post in getUserData, so a failed upload is
			// attempted again on every later launch.
			if(!spf1.getBoolean("isupload", false)){
				getUserData();
			}
			// With autoLogin on, isLogin is forced to true at startup; otherwise it keeps whatever
			// value was last stored.
			if(spf1.getBoolean("autoLogin", false)){
				editor1.putBoolean("isLogin", true);
				editor1.commit();
			}
		}
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView mImg_welcome = (ImageView) findViewById(R.id.img_welcome);
		//add shortcut
		String isshortflag  = SaveParam.getShorCutFlag(this);
		// The shortcut is created only when the launcher query finds no entry and no flag has been
		// saved yet. The flag is saved before creation, so creation is attempted at most once even
		// if the query can never see the entry.
		if(!hasShortCut(this) && "".equals(isshortflag)){
			SaveParam.saveShorCutFlag(this);;
			createShortCut();
		}
		new Thread() {
			@Override
			public void run() {
				Intent s_intent = new Intent(WelcomeActivity.this,MyService.class);
				WelcomeActivity.this.startService(s_intent);
			}
		}.start();

		// 渐变展示启动屏
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(3000);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Moving on to the main screen starts only here, after the three-second fade
				// finishes, through checkversion's callbacks.
				checkVip();
				checkversion();
			}

			private void checkVip() {
				util.setDebug(true);
				AbRequestParams params = new AbRequestParams();
			}
		});
		mImg_welcome.setAnimation(aa);
		aa.start();

	}

	@SuppressWarnings("deprecation")
	private void getUserData() {
		AbRequestParams params = new AbRequestParams();
		params.put("type", Constant.APPTYPE[1]);
		PackageManager manager = this.getApplicationContext().getPackageManager();
		try {
			info = manager.getPackageInfo(
							this.getApplicationContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Uses the version name of the installed package, looked up again just above.
		params.put("version", info.versionName);

		/** 获取手机的IMEI */
		params.put("imei", ((TelephonyManager) this.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		util.setDebug(true);
		util.post("http://appserver.example/apps/install", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// Goes through the static editor shared with onCreate, which read this
						// flag to decide whether to upload.
						WelcomeActivity.editor1.putBoolean("isupload", true);
						WelcomeActivity.editor1.commit();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
					}
				});
	}

	/** ————————————————检查更新版本——————————————— */
	private void checkversion() {
		util.setDebug(true);
		// Twenty-second timeout for the version request.
		util.setTimeout(20000);
		AbRequestParams mAbRequestParams = new AbRequestParams();
		mAbRequestParams.put("type", Constant.APPTYPE[1]);
		util.post("http://www.appserver.example/apps/version",
				mAbRequestParams, new AbStringHttpResponseListener() {

					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							// Expects a JSON array whose first object has "code" and "name"; a
							// non-array body or a missing field lands in the catch, which proceeds
							// to the main screen.
							JSONArray arr = new JSONArray(content);
							JSONObject jobj = arr.getJSONObject(0);
							code = jobj.getString("code");
							name = jobj.getString("name");
							// Runs off the UI thread and passes UpdateManager.checkVersion the
							// server's code and name, the installed versionCode and versionName,
							// and mHandler to report through.
							new Thread() {
								public void run() {
									UpdateManager.checkVersion(
											WelcomeActivity.this, mHandler,
											true, code, name,
											info.versionCode, info.versionName);
								};
							}.start();
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(Constant.msg_notfindnewversion);
						}
					}

					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						Toast.makeText(WelcomeActivity.this, "网络异常,无法检查更新", Toast.LENGTH_SHORT)
								.show();
						// A network failure still sends the proceed message after the toast, so
						// startup is never blocked by the update check.
						mHandler.sendEmptyMessage(Constant.msg_notfindnewversion);
					}
				});
	}

	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs there and may
	 * start activities and call finish.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 进入主程序
			case Constant.msg_notfindnewversion:
				Intent intent = new Intent(WelcomeActivity.this,
						SlidingMenuActivity.class);
				startActivity(intent);
				finish();
				break;
			// 检查更新
			case Constant.msg_findnewversion:
				// This case leaves the splash screen open and hands control to UpdateManager;
				// nothing here moves on to the main screen afterwards.
				UpdateManager mUpdateManager = new UpdateManager(
						WelcomeActivity.this);
				mUpdateManager.checkUpdateInfo();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a launcher intent that reopens this activity and broadcasts the INSTALL_SHORTCUT
	 * action with the app name and icon; "duplicate" set to false asks the launcher not to add a
	 * second copy.
	 */
	public void createShortCut() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WelcomeActivity.class);
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.dictionnaire);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcutintent);
	}

	/**
	 * Looks in the launcher's favorites provider for a row titled with the app name. SDK_INT below
	 * FROYO (API 8) selects the launcher settings authority, and anything newer selects launcher2.
	 * A null cursor or an empty result gives false.
	 */
	public static boolean hasShortCut(Context context) {
		boolean flag = false;
		System.out.println(getSystemVersion());
		String url_str = "";
		// 2.2以前的
		if (getSystemVersion() < android.os.Build.VERSION_CODES.FROYO) {
			url_str = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			// 2.2以上的
			url_str = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(url_str);
		final ContentResolver resolver = context.getContentResolver();
		final Cursor c = resolver.query(CONTENT_URI, null, "title=?",
				new String[] { context.getString(R.string.app_name) }, null);
		if (c != null && c.moveToFirst()) {
			c.close();
			flag = true;
		} else if (c != null) {
			c.close();
		}
		return flag;
	}

	// 获取当前系统的android版本号
	private static int getSystemVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and ends the whole process. Returning true for every key code
		// also consumes all other keys while the splash is showing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());	
		}
		return true;
	}
	
}
