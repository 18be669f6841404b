/*
 * Downloads one stored content file (video, voice, pictures or profile photo) from the server on a
 * background thread and saves it under the external storage folder GuardWatcher/downloads. A
 * constructor derives the request endpoint, protocol tag and local file name from the given path
 * and content type. run() then posts a form carrying the access token from the "GuardianPrefs"
 * preferences and streams the reply to disk. For UI downloads it shows a progress dialog and
 * reports start, progress, end and messages through the application's handler. For profile
 * downloads it decodes the saved image into the member store, deletes the file and broadcasts a
 * list refresh.
 */
package com.raldero.guardwatcherguardian.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.database.GuardianMemberManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings("deprecation")
public class DownLoadThread extends Thread {
	Context UIContext;
	/**
	 * Starts as the given content path, but a constructor may replace it with the download
	 * endpoint URL; the original path is kept in request_content_Path.
	 */
	String ServerPath;
	String ContentType;
	String filename;
	String downTo;
	String prifile_img_name;
	String request_content_Path;
	String content_id;
	String protocol;
	Bitmap tempBitmap;
	String workEmail;

	/**
	 * Created only when isUIwork is true, and set to null after dismissal so the finally block
	 * does not dismiss it a second time.
	 */
	ProgressDialog mWatiProgress;
	/**
	 * False for profile downloads, which suppresses the dialog and every handler message.
	 */
	boolean isUIwork = true;
	boolean isProfileWork = false;
	/**
	 * Set by the catch blocks so the profile step in finally does not decode a file that was never
	 * written.
	 */
	boolean isException = false;

	public DownLoadThread(Context UIContext, String ServerPath,
			String ContentType, String content_id) {
		this.ServerPath = ServerPath;
		this.UIContext = UIContext;
		this.request_content_Path = ServerPath;

		// For example "video/" becomes "video/download/", which serves as both the endpoint suffix
		// and the local subfolder.
		this.ContentType = ContentType + "download/";

		this.content_id = content_id;
		// The local name is the last path segment, so "a/b/clip.mp4" gives "clip.mp4".
		String arr[] = ServerPath.split("/");
		filename = arr[arr.length - 1];

		this.ServerPath = com.raldero.guardwatcherguardian.common.GuardwatcherAPI.getServerBase() + this.ContentType;

		// The comparison drops the type's last character, so "video/" matches "video"; a type
		// matching none of the four leaves protocol null.
		if (ContentType.subSequence(0, ContentType.length() - 1).equals(
				"video")) {
			this.protocol = "c-videodownload-request";
		} else if (ContentType.subSequence(0, ContentType.length() - 1).equals(
				"voice")) {
			this.protocol = "c-voicedownload-request";
		} else if (ContentType.subSequence(0, ContentType.length() - 1).equals(
				"pictures")) {
			this.protocol = "c-picturesdownload-request";
		} else if (ContentType.subSequence(0, ContentType.length() - 1).equals(
				"profile")) {
			// Profile photos use the pictures protocol but run without a dialog or UI messages.
			this.isUIwork = false;
			this.protocol = "c-picturesdownload-request";
		}
		if (this.isUIwork) {
			mWatiProgress = new ProgressDialog(UIContext);
			mWatiProgress.setMessage(UIContext.getResources().getString(
					R.string.contents_info_progress));
			mWatiProgress.setCancelable(false);

			((Activity) UIContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWatiProgress.show();
				}
			});
		}
	}

	/**
	 * 프로파일 사진 다운로드
	 * 
	 * @param email
	 *            : guard의 이메일
	 * @param UIContext
	 *            : 컨텍스트
	 * @param ServerPath
	 *            : 이미지의 전체 경로
	 * @param ContentType
	 *            : 컨텐츠 타입
	 */
	public DownLoadThread(String email, Context UIContext, String ServerPath,
			String ContentType) {
		this.ServerPath = ServerPath;
		this.UIContext = UIContext;

		this.request_content_Path = ServerPath;

		String arr[] = ServerPath.split("/");
		filename = arr[arr.length - 1];

		workEmail = email;
		this.isUIwork = false;
		// content_id stays null here, so the request carries only the path, token and protocol.
		this.isProfileWork = true;

		// Only a "profile" type such as "profile/" switches to the pictures endpoint, so the file
		// lands in the pictures/download/ subfolder.
		if (ContentType.subSequence(0, ContentType.length() - 1).equals(
				"profile")) {
			this.protocol = "c-picturesdownload-request";
			this.ContentType = "pictures/" + "download/";
			this.ServerPath = com.raldero.guardwatcherguardian.common.GuardwatcherAPI.getServerBase() + this.ContentType;
		}
		if (this.isUIwork) {
			mWatiProgress = new ProgressDialog(UIContext);
			mWatiProgress.setMessage(UIContext.getResources().getString(
					R.string.contents_info_progress));
			mWatiProgress.setCancelable(false);

			((Activity) UIContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWatiProgress.show();
				}
			});
		}
	}

	@Override
	public void run() {
		Log.i("GWDownload", "THREAD START!!"
				+ ServerPath);
		
		// A missing token is sent as an empty value.
		SharedPreferences prefs = UIContext.getSharedPreferences("GuardianPrefs", Activity.MODE_PRIVATE);
		String Access_token = prefs.getString("access_token", "");
		
		// Must come before any Toast or the closing Handler is created on this thread.
		Looper.prepare();
		URL url = null;
		HttpURLConnection conn = null;

		try {
			url = new URL(ServerPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			 // The server locates the file from these fields; the original content path goes in
			 // "path".
			 dos.write(
					 ("content_id=" + content_id 
					 + "&access_token=" + Access_token
					 + "&protocol=" + protocol 
					 + "&path=" + request_content_Path + "&")
					 .getBytes());


			// This is -1 when the server sends no length, and progress is then reported as 0.
			int len = conn.getContentLength();
			byte[] tmpByte = new byte[8192];
			InputStream is = conn.getInputStream();

			// Without an attachment header the server answered with a text response: no file
			if (conn.getHeaderField("Content-Disposition") == null) {
				String response = read(is);
				Log.i("GWDownload", "response : "
						+ response);
				// Throwing routes to the IOException handler, which shows a toast and sets
				// isException so the profile step is skipped.
				throw new IOException("no attachment in the response");
			}

			Log.i("GWDownload", "TOTAL FILE SIZE : " + len);
			// Folders are created in two steps, giving for example
			// .../GuardWatcher/downloads/video/download/clip.mp4.
			downTo = Environment.getExternalStorageDirectory().getAbsolutePath()
					.toString();

			downTo += "/GuardWatcher/downloads/";
			File workDir = new File(downTo);
			if (!workDir.isDirectory())
				workDir.mkdirs();

			downTo += ContentType;
			workDir = new File(downTo);
			if (!workDir.isDirectory())
				workDir.mkdirs();

			downTo += filename;
			Log.i("GWDownload", "file download path : " + downTo);
			File f = new File(downTo);

			// The dialog is dismissed before the existence check so that both the early return and
			// the full download close it.
			if (isUIwork) {
				((Activity) UIContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWatiProgress.dismiss();
						mWatiProgress = null;
					}
				});
			}

			// An existing file is not overwritten; the return still runs the finally block, so a
			// profile download decodes the existing file, but the looper at the end of run() is
			// skipped.
			if (f.isFile()) {
				if (isUIwork) {
					Message msg = ((GuardWatcherApp) (UIContext
							.getApplicationContext())).makeMessage(
							GuardWatcherApp.MSG_SHOW_MESSAGE, 0, 0,
							((GuardWatcherApp) (UIContext
									.getApplicationContext()))
									.getRequestStruct(
											UIContext,

											null,
											UIContext
													.getResources()
													.getString(
															R.string.contents_download_already_exists),
											0));
					((GuardWatcherApp) UIContext.getApplicationContext())
							.getHandler().sendMessageDelayed(msg, 100);
				}
				return;
			}

			if (isUIwork) {
				// arg1 of 1 marks the start of a transfer.
				Message msg = ((GuardWatcherApp) UIContext
						.getApplicationContext()).makeMessage(
						GuardWatcherApp.MSG_DOWNLOAD_START, 1, 0, UIContext);
				((GuardWatcherApp) UIContext.getApplicationContext())
						.getHandler().sendMessage(msg);
			}

			FileOutputStream fos = new FileOutputStream(f);

			int realReadSize = 0;
			int totalReadedSize = 0;
			while (true) {
				realReadSize = is.read(tmpByte);
				Log.i("GWDownload", "CONTENT LENGTH : "
						+ totalReadedSize);
				// read returns -1 at end of stream, which ends the loop.
				if (realReadSize <= 0)
					break;
				totalReadedSize += realReadSize;
				if (isUIwork) {
					Message msg = ((GuardWatcherApp) UIContext
							.getApplicationContext()).makeMessage(
							GuardWatcherApp.MSG_DOWNLOAD_PROGRESS, len > 0 ? (totalReadedSize * 100)
									/ len : 0, 0, UIContext);
					((GuardWatcherApp) UIContext.getApplicationContext())
							.getHandler().sendMessage(msg);
				}
				fos.write(tmpByte, 0, realReadSize);
			}
			is.close();
			fos.close();
			conn.disconnect();

			Log.i("GWDownload", "file download END!! : " + downTo);

			if (isUIwork) {
				// The end notice goes first, then the completion text prefixed with the saved
				// path, delayed 100 ms.
				Message msg = ((GuardWatcherApp) UIContext
						.getApplicationContext()).makeMessage(
						GuardWatcherApp.MSG_DOWNLOAD_END, 0, 0, null);
				((GuardWatcherApp) UIContext.getApplicationContext())
						.getHandler().sendMessage(msg);
				msg = ((GuardWatcherApp) (UIContext.getApplicationContext()))
						.makeMessage(
								GuardWatcherApp.MSG_SHOW_MESSAGE,
								0,
								0,
								((GuardWatcherApp) (UIContext
										.getApplicationContext()))
										.getRequestStruct(
												UIContext,

												null,
												downTo
														+ UIContext
																.getResources()
																.getString(
																		R.string.contents_download_complete),

												0));
				((GuardWatcherApp) UIContext.getApplicationContext())
						.getHandler().sendMessageDelayed(msg, 100);

			}
		} catch (MalformedURLException e) {
			Toast.makeText(UIContext,
					UIContext.getResources().getString(R.string.unavailable_path),
					Toast.LENGTH_SHORT).show();
			Log.e("GWDownload", e.getMessage());
			isException = true;

		} catch (IOException e) {
			Toast.makeText(UIContext,
					UIContext.getResources().getString(R.string.io_exception),
					Toast.LENGTH_SHORT).show();
			Log.e("GWDownload", e.getMessage());
			e.printStackTrace();
			isException = true;
		} finally {
			// Runs on every exit path, including the early return for an existing file.
			if (isUIwork) {
				((Activity) UIContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mWatiProgress != null) {
							mWatiProgress.dismiss();
							mWatiProgress = null;
						}
					}
				});
			}
			if (isProfileWork && !this.isException) {
				Log.i("GWDownload", "downTo : " + downTo);
				// The bitmap and file name are stored against the guard's email, the temporary
				// file is deleted, and the broadcast asks listeners to rebuild the observer list.
				Bitmap profileImg = BitmapFactory.decodeFile(downTo);
				GuardianMemberManager.getInstance(UIContext).setMember(
						UIContext, this.workEmail, null, null, null, null, this.filename, profileImg);

				File delF = new File(this.downTo);
				delF.delete();

				Intent intent = new Intent();
				intent.setAction("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
				UIContext.sendBroadcast(intent);
			}
		}

		// The looper runs only so the toast above can show and hide; then the thread ends.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quit();
			}
		}, 5000);
		// Blocks until the delayed runnable quits the looper about 5000 ms later.
		Looper.loop();
	}

	/**
	 * Joins lines with no separators; used only to log the server's text reply.
	 */
	private static String read(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		return sb.toString();
	}
}
