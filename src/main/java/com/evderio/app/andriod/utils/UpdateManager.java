/*
 * Checks for a newer app build and installs it. checkUpdate reads the version JSON on a background
 * thread and posts the result to the main thread through mHandler, where a newer versionCode opens
 * the notice dialog. Accepting opens a progress dialog while a second thread streams the package
 * into the external cache and posts progress. If the download ends without being cancelled, the
 * package goes to the installer. mCancelled is shared between the cancel button and the download
 * loop.
 */
package com.evderio.app.andriod.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evderio.app.andriod.MainPageActivity;
import com.evderio.app.andriod.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 版本更新: reads the latest version from the web root; when it is newer than the installed one,
 * offers to download it, shows the download's progress and hands the package to the installer.
 * A check started anywhere but the main screen also says when there is nothing newer.
 */
public class UpdateManager {

	private static final String VERSION_INFO = "app/version.json";

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by the cancel button on the main thread and read by the download thread between buffers;
	 * nothing here clears it.
	 */
	private boolean mCancelled;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A failed fetch or parse leaves latest null, which the main thread handles like
				// "no update".
				Map<?, ?> latest = null;
				try {
					latest = JSONUtils.toBean(MyShell.getDataByInputStream(MyFileUtils.getFileFromWeb(Common.getUrl(VERSION_INFO))),
							Map.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Map<?, ?> version = latest;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Example: a remote versionCode of 12 against an installed 11 opens the
						// dialog, while an equal one does not.
						if (version != null && Common.toInteger(version.get("versionCode")) > installedVersion()) {
							showNoticeDialog(Common.getUrl("" + version.get("url")));
						} else if (!(mContext instanceof MainPageActivity)) {
							Toast.makeText(mContext, mContext.getString(R.string.soft_update_no), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private int installedVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Returning 0 when the lookup fails means any positive remote versionCode counts as
			// newer.
			return 0;
		}
	}

	private boolean canShow() {
		// A context that is not an Activity always counts as showable; a finishing Activity gets
		// no dialog.
		return !(mContext instanceof Activity) || !((Activity) mContext).isFinishing();
	}

	private void showNoticeDialog(final String apkUrl) {
		if (!canShow()) {
			return;
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title).setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(apkUrl);
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}

	private void showDownloadDialog(final String apkUrl) {
		View view = View.inflate(mContext, R.layout.softupdate_progress, null);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_bar);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(view)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCancelled = true;
					}
				}).create();
		// Back cannot dismiss it while the thread still writes; only the cancel button or the end
		// of the download closes it.
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every download writes to the same file name in the external cache, replacing the
				// previous package.
				final File apk = new File(mContext.getExternalCacheDir(), "evderio.apk");
				boolean done = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(5000);
					final int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int count = 0;
					// The loop ends at end of stream, when read returns 0 or less, or on cancel,
					// checked before each read.
					for (int n; !mCancelled && (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						count += n;
						// Example: 2,457,600 of 4,915,200 bytes gives 2457600 * 100 / 4915200 =
						// 50. The long multiply avoids int overflow beyond about 21 MB, and an
						// unknown length of -1 keeps the bar at 0.
						final int percent = length > 0 ? (int) (count * 100L / length) : 0;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								progress.setProgress(percent);
							}
						});
					}
					out.close();
					in.close();
					// A cancelled download ends with done false, so nothing is installed.
					done = !mCancelled;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean installable = done;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog closes in every case, including after an exception; only a
						// complete download opens the installer.
						dialog.dismiss();
						if (installable) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// NEW_TASK lets the installer start even when mContext is not an
							// activity.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(install);
						}
					}
				});
			}
		}).start();
	}
}
