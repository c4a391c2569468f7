/*
 * Compares a server version code with the installed one and, on request, takes the user from a
 * prompt through the download to the system installer. checkVersion only signals a Handler; the
 * caller then calls checkUpdateInfo, whose Download button opens a progress dialog. AbHttpUtil
 * runs the download, and its progress callbacks update the bar. Success launches the installer and
 * failure shows a toast. newVersionName is static, so checkVersion must run first for the prompt
 * to name the version.
 */
package org.eldelio.dictionnaire.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;

import java.io.File;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.entities.Constant;

/**
 * 版本检查和更新：比较服务器的版本号，有新版本时提示下载安装包并安装
 */
public class UpdateManager {

	/** 服务器上的新版本名称，用在更新提示里 */
	private static String newVersionName = "";

	private Context mContext;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 服务器版本号比当前的新发111（msg_findnewversion），否则在notifyLatest时发112（msg_notfindnewversion）
	 */
	public static void checkVersion(Context context, Handler handler,
			boolean notifyLatest, String code, String name, int versionCode,
			String versionName) {
		// code is parsed as a decimal integer; text that is not a number throws
		// NumberFormatException. Example: code "12" with versionCode 11 sends msg_findnewversion;
		// with 12 nothing is sent unless notifyLatest is true.
		if (Integer.parseInt(code) > versionCode) {
			newVersionName = name;
			handler.sendEmptyMessage(Constant.msg_findnewversion);
		} else if (notifyLatest) {
			handler.sendEmptyMessage(Constant.msg_notfindnewversion);
		}
	}

	/** 提示有新版本 */
	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext)
				.setTitle("软件版本更新")
				.setMessage("发现新版本 " + newVersionName + "，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/** 下载安装包，显示进度，下载完交给安装程序 */
	private void showDownloadDialog() {
		View v = View.inflate(mContext, R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		// setCancelable(false) keeps Back from closing it, so only onSuccess or onFailure
		// dismisses it.
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载更新")
				.setView(v).setCancelable(false).create();
		downloadDialog.show();

		// The file name is the part of Constant.appUpdate after its last slash. The full
		// Constant.appUpdate is appended to Constant.APP_PATH to form the download URL.
		String name = Constant.appUpdate.substring(Constant.appUpdate
				.lastIndexOf('/') + 1);
		File apk = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/Llfj", name);
		AbHttpUtil.getInstance(mContext).post(Constant.APP_PATH + Constant.appUpdate,
				new AbFileHttpResponseListener(apk) {
					@Override
					public void sendProgressMessage(int bytesWritten, int totalBytes) {
						// Computed in long so large byte counts do not overflow int. For example,
						// 3,000,000 of 12,000,000 bytes gives 25.
						int progress = (int) (bytesWritten * 100L / totalBytes);
						mProgress.setProgress(progress);
						mProgressText.setText(progress + "%");
					}

					@Override
					public void onSuccess(int statusCode, File file) {
						downloadDialog.dismiss();
						installApk(file);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						downloadDialog.dismiss();
						Toast.makeText(mContext, "下载失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		// NEW_TASK lets mContext be any Context, not only an Activity, when starting the
		// installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
