/*
 * Builds the settings panel of the sliding menu. onCreateView inflates the layout and reads the
 * app's own package info, and onActivityCreated wires each row to its action. A broadcast
 * receiver, registered in onAttach and removed in onDetach, updates the login row's label when an
 * "in" broadcast arrives. The login row reads and clears the "isLogin" flag kept in
 * WelcomeActivity's shared preferences. The update row posts the app type to a version endpoint
 * and hands the reply, with the installed version, to UpdateManager.checkVersion, whose messages
 * mHandler handles; the exit row confirms, finishes every tracked activity and kills the process.
 */
package org.eldelio.dictionnaire.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.AboutActivity;
import org.eldelio.dictionnaire.activity.FeedBackActivity;
import org.eldelio.dictionnaire.activity.GuanzhuActivity;
import org.eldelio.dictionnaire.activity.LoginActivity;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.entities.Constant;
import org.eldelio.dictionnaire.utils.ManageActivity;
import org.eldelio.dictionnaire.utils.UpdateManager;
import org.eldelio.dictionnaire.view.HL_CustomDialog;

public class SettingFragment extends Fragment {
	private View view;
	private ImageView back;
	private TextView tuijian;
	private TextView fankui;
	private TextView about;
	private TextView genxin;
	private TextView tuichu;
	private TextView guanzhu;
	private TextView tuichulogin;
	/**
	 * Filled in onCreateView and stays null if the package lookup fails; the update check reads
	 * its versionCode and versionName.
	 */
	public static PackageInfo info = null;
	public static PackageManager manager;
    private AbHttpUtil mAbHttpUtil    = null;
    /**
     * Version code and name from the first object of the server reply, kept in fields so the
     * thread started in onSuccess can read them.
     */
    private String code;
    private String name;
    /**
     * Shown while the version check runs; each outcome of checkversion dismisses it.
     */
    ProgressDialog proDia;

   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.settinglayout, null);
		back=(ImageView) view.findViewById(R.id.main_homePageBtn);
		tuijian=(TextView) view.findViewById(R.id.tuijian);
		fankui=(TextView) view.findViewById(R.id.fankui);
		about=(TextView) view.findViewById(R.id.about);
		genxin=(TextView) view.findViewById(R.id.genxin);
		tuichu=(TextView) view.findViewById(R.id.tuichu);
		guanzhu=(TextView) view.findViewById(R.id.guanzhu);
		tuichulogin=(TextView) view.findViewById(R.id.tuichu1);
       // Shared HTTP helper for the version check; its debug flag and 20000 ms timeout are set
       // just before each request.
       mAbHttpUtil = AbHttpUtil.getInstance(getActivity());

       manager = getActivity().getPackageManager();
       //获取当前应用的包信息
       try {
			// Flag 0 asks only for the basic package info, which already carries versionCode and
			// versionName.
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
       tuichulogin=(TextView) view.findViewById(R.id.tuichu1);

		return view;
	}
	
	
	/**
	 * Reacts to the "in" and "out" actions: "in" switches the login row to its log-out label,
	 * while "out" is only logged, because the logout branch of the login row sets the flag itself.
	 */
	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
	   public void onReceive(Context context, Intent intent) {
			Log.e("haha",intent.getAction());
			if ("in".equals(intent.getAction())) {
				tuichulogin.setText("退出登录");
			}
			if ("out".equals(intent.getAction())) {
				Log.e("out", "out");
			}
		}
	};
	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in onAttach; both use the host activity, so the receiver is
		// removed from the same context it was added to.
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The filter holds exactly the two actions the receiver checks, so no other broadcast
		// reaches it.
		IntentFilter inf = new IntentFilter();
		inf.addAction("in");
		inf.addAction("out");
		getActivity().registerReceiver(receiver, inf);

	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The label follows the saved flag when the activity is created; later logins reach the
		// label through the "in" broadcast.
		if(WelcomeActivity.spf1.getBoolean("isLogin", false)){
			tuichulogin.setText("退出登录");
		}else{
			tuichulogin.setText("登录法语角");
		}
		
		tuichulogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Logged in: this branch reopens SlidingMenuActivity, shows a logout toast,
				// broadcasts "out", clears the flag and then finishes the current activity.
				if (WelcomeActivity.spf1.getBoolean("isLogin", false)) {
					Intent intent  =new Intent(getActivity(),
							SlidingMenuActivity.class);
					startActivity(intent);
					Toast.makeText(getActivity(), "注销成功", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent();
					intent1.setAction("out");
					
					// 发送一个无序广播
					getActivity().sendBroadcast(intent1);
					
					
					// commit writes synchronously, so the flag is already false when finish runs.
					WelcomeActivity.editor1.putBoolean("isLogin", false);
					WelcomeActivity.editor1.commit();
					
					getActivity().finish();
				} else {

					// Logged out: the login screen opens on top and this activity stays.
					Intent intent = new Intent(
							getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);

				}
			}
		});

guanzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),GuanzhuActivity.class));	
				// Replaces the default transition with the otherin animation for the new screen
				// while the current one holds.
				getActivity().overridePendingTransition(R.anim.otherin, R.anim.hold);
			}
		});	

		
		
		/**
		 * 点击设置回退主页面
		 */
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the static menu on SlidingMenuActivity to show its secondary menu.
				SlidingMenuActivity.menu.showSecondaryMenu();
			}
		});
		
		/**
		 * 点击推荐分享其他人
		 */
		tuijian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plain-text share carrying the app's name and site; createChooser makes the
				// system ask which app to use every time.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "法语角（Le Coin Français）法语词典Android客户端");
				intent.putExtra(Intent.EXTRA_TEXT,"法语角（Le Coin Français），http://www.french-dictionary.example");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "分享法语角"));
			}
		});
		
		/**
		 * 点击意见反馈给客户端
		 */
		fankui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),FeedBackActivity.class);
				getActivity().startActivity(intent);
			}
		});
		/**
		 * 点击关于法语角
		 */
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AboutActivity.class);
				getActivity().startActivity(intent);
			}
		});
		/**
		 * 点击检查软件更新
		 */
		genxin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	            // ProgressDialog.show already displays the dialog; setCancelable(true) lets the
	            // back key close it while the request is pending.
	            proDia = ProgressDialog.show(getActivity(),
	                     "       检查软件版本", "正在检查软件版本，请稍后...");
	            proDia.setCancelable(true);
	            proDia.show();
	            checkversion();
			}
			
		    // Posts Constant.APPTYPE[1] as "type"; the reply must be a JSON array whose first
		    // object has string fields "code" and "name".
		    private void checkversion(){
		        //设置http参数
		        mAbHttpUtil.setDebug(true);
		        mAbHttpUtil.setTimeout(20000);

		        AbRequestParams mAbRequestParams=new AbRequestParams();
		        mAbRequestParams.put("type", Constant.APPTYPE[1]);
		        Log.e("canshu", Constant.APPTYPE[1]);

		        //获取数据
		        mAbHttpUtil.post("http://www.french-dictionary.example/apps/version", mAbRequestParams, new AbStringHttpResponseListener()
		        {
		            //获取数据成功会调用这里
		            @Override
		            public void onSuccess(int statusCode, String content)
		            {
		                super.onSuccess(statusCode, content);
		                try {
							// Only element 0 is read. An empty array or a missing key throws
							// JSONException, and the catch closes the dialog and shows the network
							// error toast.
							JSONObject jobj=new JSONArray(content).getJSONObject(0);
							code=jobj.getString("code");
							name=jobj.getString("name");
							Log.e(code, "111111111111111111");
							Log.e(name, "111111111111111111");
							// Hands the server's code and name, the installed versionCode and
							// versionName, and mHandler to UpdateManager.checkVersion on a new
							// thread; the result comes back through mHandler.
							new Thread() {
								public void run() {
									proDia.dismiss();
									UpdateManager.checkVersion(getActivity(), mHandler, true,code, name,info.versionCode, info.versionName);
								}
							}.start();
						} catch (JSONException e) {
							e.printStackTrace();
							proDia.dismiss();
							Toast.makeText(getActivity(), "网络异常,无法检查更新", Toast.LENGTH_SHORT).show();
						}
		            }

		            //失败，调用
		            @Override
		            public void onFailure(int statusCode, String content,Throwable error)
		            {
		                super.onFailure(statusCode, content, error);
		                // A failed request gets the same toast as an unparseable reply and also
		                // closes the progress dialog.
		                Toast.makeText(getActivity(), "网络异常,无法检查更新", Toast.LENGTH_SHORT).show();
		                proDia.dismiss();
		            }

		        });
		    }
			
		});
		/**
		 * 点击退出
		 */
		tuichu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            exitAlert(getActivity());	
			}
			
			  // Two-button confirmation: "yes" dismisses the dialog and exits, and "no" only
			  // dismisses it.
			  private void exitAlert(final Context c){
			        String msg = "您确定退出法语角么？";
			        HL_CustomDialog dialog = new HL_CustomDialog.Builder(c)
			                .setTitle("退出法语角")
			                .setMessage(msg)
			                .setPositiveButton("是", new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			                        dialog.dismiss();
			                        exitApp(c);
			                    }
			                })
			                .setNeutralButton("否", new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			                        dialog.dismiss();
			                    }
			                })
			                .create();
			        dialog.show();
			    }
			  
			    // Finishes every activity registered in ManageActivity.allActiviy, key by key. An
			    // exception while iterating is logged, and the process is killed either way.
			    private void exitApp(Context c) {
			        try {
			            Set<String> keySet = ManageActivity.allActiviy.keySet();
			            Iterator<String> iterator = keySet.iterator();
			            while (iterator.hasNext()) {
			                String key = iterator.next();
			                finishOneActity(key);
			            }
			        } catch (Exception e) {
			            Log.e("OUT", e.toString());
			        }
			        // killProcess ends this process by its own pid, and System.exit(0) follows as
			        // a second way to stop it.
			        android.os.Process.killProcess(android.os.Process.myPid());
			        System.exit(0);
			    }
			    
			    private void finishOneActity(String activityName) {
			        try {
			            // A key whose activity lookup is null is skipped, and an exception from
			            // finish is logged, so the loop in exitApp carries on with the next key.
			            if (null != ManageActivity.getActivity(activityName)) {
			                ManageActivity.getActivity(activityName).finish();
			            }
			        } catch (Exception e) {
			            Log.e("OUT", e.toString());
			        }
			    }
			
		});
		
		
	}
	
    /**
     * Receives the outcome of UpdateManager.checkVersion. msg_findnewversion builds an
     * UpdateManager and calls checkUpdateInfo, msg_notfindnewversion shows a long "no new version"
     * toast, and other codes are ignored.
     */
    private Handler mHandler = new Handler() {  
        
        public void handleMessage(Message msg) {  
            switch (msg.what) {            
            case Constant.msg_findnewversion:
            	UpdateManager mUpdateManager= new UpdateManager(getActivity());
            	mUpdateManager.checkUpdateInfo();
               	break;
            case Constant.msg_notfindnewversion:
				Toast.makeText(getActivity(), R.string.notfindnewversion, Toast.LENGTH_LONG)
						.show();
				break;
            }  
        }  
    };  
	
}
