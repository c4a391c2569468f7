/*
 * Lists course items as rows with a numbered round badge, a title, a date and a download icon. The
 * icon shows whether the item's mp3 is already in the external-storage audio folder at full size.
 * Tapping an icon not yet marked downloaded queues a task in the shared AbTaskPool. Its update()
 * checks for a storage card and, when isvip is "1", the login flag and a server check, before
 * download() posts to the item's audio URI and writes the file. The icon's view id holds the row
 * position and its tag holds the downloaded flag; the click and download callbacks both read and
 * update them.
 */
package org.eldelio.dictionnaire.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.WelcomeActivity;
import org.eldelio.dictionnaire.entities.Jiaocai;
import org.eldelio.dictionnaire.utils.Common;
import org.eldelio.dictionnaire.view.LetterImageView;

public class JiaocaiItemAdapter extends BaseAdapter{
	private String mSdRootPath;
	private String audiofolder;
	private Context context;
	private ArrayList<Jiaocai> jiaocai_arraylist;
	private Jiaocai jiaocai;
	private AbHttpUtil util;
	private AbRequestParams params;
	/**
	 * When this is "1", every download in the list first needs the saved login flag and a positive
	 * server reply; any other value downloads straight away.
	 */
	private String isvip;
	private String path;
	List<String> objects;
	private File file;
	 /**
	  * Shared by every download; each progress message replaces both with new objects.
	  */
	 NotificationManager notificationManager;
	 Notification notification;
	public JiaocaiItemAdapter(Context context,
			ArrayList<Jiaocai> jiaocai_arraylist,String isvip) {
		super();
		this.context = context;
		this.jiaocai_arraylist = jiaocai_arraylist;
		this.isvip=isvip;
	}
	@Override
	public int getCount() {
		return jiaocai_arraylist.size();
	}
	@Override
	public Object getItem(int position) {
		return jiaocai_arraylist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holder of the row bound most recently; every getView call reassigns it, so it only means
	 * something inside a single call.
	 */
	viewHold view=null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		jiaocai=jiaocai_arraylist.get(position);
			mSdRootPath=Environment.getExternalStorageDirectory().getPath();
			audiofolder="/examplevendor/lcfe/audio";
			// path is rebuilt on every bind and also read later by download() and isInsideFolder,
			// so it must be set before any click is handled.
			path=mSdRootPath+audiofolder;
			params=new AbRequestParams();
			objects = Arrays.asList(context.getResources().getStringArray(
					R.array.colors));
		File folderFile=new File(path);
		// The folder is created on demand so that the length check below and a later download have
		// a place to write.
		if(!folderFile.exists()){
			folderFile.mkdirs();
		}
			if(convertView==null){
				view=new viewHold();
				convertView=View.inflate(context, R.layout.itemjiaocai3, null);
				view.jiaocaititle=(TextView) convertView.findViewById(R.id.jiaocaititle);
				view.jiaocaiintro=(TextView) convertView.findViewById(R.id.jiaocaiintro);
				view.jiaocaidate=(TextView) convertView.findViewById(R.id.jiaocaidate);
				view.jiaocaixiazai=(ImageView) convertView.findViewById(R.id.jiaocaidownload);
				view.image=(LetterImageView) convertView.findViewById(R.id.jiaocaibookimg);
				convertView.setTag(view);
			}else{
				view=(viewHold) convertView.getTag();
			}
			// The badge shows the 1-based position, e.g. position 0 shows "1".
			view.image.setLetter((position+1)+"");
			view.image.setOval(true);
			view.jiaocaititle.setText(jiaocai.getTitle());
			view.jiaocaidate.setText(jiaocai.getTime());
			// The row position is stored as the icon's view id; the click and download callbacks
			// use v.getId() to find the item in jiaocai_arraylist.
			view.jiaocaixiazai.setId(position);
			file=new File(path+File.separator+jiaocai.getName()+".mp3");
			// A missing file has length 0, so an item counts as downloaded only when the file's
			// byte length equals the parsed audio size. For example, a size of "1048576" and a
			// 1048576-byte file match, while a partial file falls to the else branch. A
			// non-numeric size makes parseFloat throw NumberFormatException.
			if(file.length()==Float.parseFloat(jiaocai.getAudioSize())){
				Log.e("length", file.length()+"**"+jiaocai.getName());
				view.jiaocaixiazai.setBackgroundResource(R.drawable.downloaded);
				// The Boolean tag is the downloaded flag that the click handler reads. Both
				// branches must set it because a recycled icon keeps its old tag.
				view.jiaocaixiazai.setTag(true);
			}else{
				Log.e("length", file.length()+"**"+jiaocai.getName());
				view.jiaocaixiazai.setBackgroundResource(R.drawable.not_download);
				view.jiaocaixiazai.setTag(false);
			}
		view.jiaocaixiazai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Taps on an icon already tagged true do nothing.
				if(!(Boolean)v.getTag()){
					AbTaskPool mAbTaskPool=AbTaskPool.getInstance();
					AbTaskItem item=new AbTaskItem();
					item.setListener(new AbTaskListener() {
						@Override
						public void update() {
							// A non-VIP list with a card downloads at once. Without a card, a
							// toast is shown whatever isvip is. A VIP list with a card checks the
							// saved login flag and then the server.
							if(Common.isExistSdCard()&&!isvip.equals("1")){
								Toast.makeText(context, "开始下载"+jiaocai_arraylist.get(v.getId()).getName(),
										Toast.LENGTH_LONG).show();
								// Disabling the icon blocks repeat taps until download() enables
								// it again on rejection, failure or success.
								v.setEnabled(false);
								download(v);
							}else if(!Common.isExistSdCard()&&!isvip.equals("1")){
								Toast.makeText(context, "没有存储卡",
										Toast.LENGTH_LONG).show();
							}else if(Common.isExistSdCard()&&isvip.equals("1")){
								if(!WelcomeActivity.spf1.getBoolean("isLogin", false)){
									Toast.makeText(context, "请先登录法语角", Toast.LENGTH_LONG).show();
								}else{
									util=AbHttpUtil.getInstance(context);
									params=new AbRequestParams();
									util.setDebug(true);
									// The saved user id is sent, or an empty string if none was
									// stored.
									params.put("user_id",WelcomeActivity.spf1.getString("userId", ""));
									util.post("http://dictionary-app.example/vip/verify", params, new AbStringHttpResponseListener() {
										@Override
										public void onSuccess(int statusCode,
												String content) {
											super.onSuccess(statusCode, content);
											// A body of exactly "0" refuses the download; any
											// other body, empty included, starts it.
											if(content.equals("0")){
												Toast.makeText(context, "请升级法语角 VIP 后查看相关内容", 
														Toast.LENGTH_LONG).show();
											}else{
												Toast.makeText(context, "开始下载"+jiaocai_arraylist.get(v.getId()).getName(),
														Toast.LENGTH_LONG).show();
												v.setEnabled(false);
												download(v);
											}
										}
										@Override
										public void onFailure(int statusCode,
												String content, Throwable error) {
											super.onFailure(statusCode, content, error);
											Toast.makeText(context, "网络异常",
													Toast.LENGTH_LONG).show();
										}
									});
								}
							}else{
								Toast.makeText(context, "没有存储卡",
										Toast.LENGTH_LONG).show();
							}
						}
						@Override
						public void get() {
						// Any exception from the completion toast, such as an index that is no
						// longer in the list, is swallowed.
						try {
							Toast.makeText(context, "完成下载"+jiaocai_arraylist.get(v.getId()).getName(),
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
						}
						}
					});
					mAbTaskPool.execute(item);
				}
			}
			private void download(final View v) {
				// The file name comes from the item name. The canonical-path check below rejects
				// names that resolve outside the audio folder, such as ones containing "../". On
				// rejection the icon is enabled again and nothing is fetched.
				file=new File(path+File.separator+jiaocai_arraylist.get(v.getId()).getName()+".mp3");
				if(!isInsideFolder(file, new File(path))){
					v.setEnabled(true);
					return;
				}
				Log.e("Uri", file.getAbsolutePath()+"**"+jiaocai_arraylist.get(v.getId()).getAudioUri());
				util=AbHttpUtil.getInstance(context);
				util.setDebug(true);
				// The listener is given the target file. On success the icon is tagged true, so
				// later taps are ignored even before the list is rebound.
				util.post(jiaocai_arraylist.get(v.getId()).getAudioUri(), new AbFileHttpResponseListener(file){
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						v.setEnabled(true);
						Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
					}
					@Override
					public void onSuccess(int statusCode, File file) {
						super.onSuccess(statusCode, file);
						v.setTag(true);
						v.setEnabled(true);
						v.setBackgroundResource(R.drawable.downloaded);
					}
					@Override
					public void onFinish() {
							super.onFinish();
					}
					@SuppressWarnings("deprecation")
					@Override
					public void sendProgressMessage(final int bytesWritten,
							final int totalBytes) {
						super.sendProgressMessage(bytesWritten, totalBytes);
						Log.e("progress", totalBytes+"**"+bytesWritten);
							// Each progress message builds a fresh notification and posts it with
							// id 0, so one progress notification is replaced again and again.
							notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							notification = new Notification(
									R.drawable.dictionnaire,jiaocai_arraylist.get(v.getId()).getName(),
									System.currentTimeMillis());
							RemoteViews view= new RemoteViews(context.getPackageName(), R.layout.noti);
							notification.contentView=view;
							PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
							notification.contentIntent=contentIntent;
							// The percent is computed in float and then truncated, e.g. 512 of
							// 2048 bytes shows 25%.
							notification.contentView.setTextViewText(R.id.noti_tv, (int)((float)bytesWritten/(float)totalBytes*100)+"%");
							notification.contentView.setProgressBar(R.id.noti_pd, totalBytes, bytesWritten, false);
							BroadcastReceiver receiver=new BroadcastReceiver() {
								@Override
								public void onReceive(Context context, Intent intent) {
								}
							};
							notificationManager.notify(0, notification);
					}
				});
			}
		});
			return convertView;
	}
	/**
	 * Returns true only when target's canonical path starts with the folder's canonical path plus
	 * a separator. The added separator keeps a sibling such as /a/audio2/x.mp3 from matching
	 * /a/audio. An IOException while resolving either path counts as outside.
	 */
	private boolean isInsideFolder(File target, File folder) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Caches a row's child views in its tag so that recycled rows skip findViewById.
	 */
	class viewHold{
			TextView jiaocaititle;
			TextView jiaocaiintro;
			ImageView jiaocaixiazai;
			TextView jiaocaidate;
			LetterImageView image;
		}
	
}
