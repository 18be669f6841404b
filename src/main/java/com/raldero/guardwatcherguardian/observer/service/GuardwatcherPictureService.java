package com.raldero.guardwatcherguardian.observer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;

import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceJob;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Service that lives while a picture is taken: started with the extras of the ObserverManager
 * event that posts it, a guardian's picture request (GCMDummyService_O, EVENT_PICTURE_START) or a
 * due PICTURES alarm (GuardWatcherApp, EVENT_RESERVATION_START). It takes one JPEG with the
 * camera the extras name ("camera", "front"/"rear"), else the settings' (ObserverPrefs
 * photo_camera_select), at the settings' size (photo_resolution_spinner), writes it to a file
 * and requests the event with that file as "filename". A guardian's request whose picture cannot
 * be taken is answered as event 301 (notstartservice). stopService ends it without a picture
 * (the guardian's stop). isRunning() is true while the service runs.
 */
public class GuardwatcherPictureService extends Service {
	private static final String TAG = "GuardwatcherPictureService";

	private static boolean mRunning = false;

	private Camera mCamera = null;
	private Bundle mRequest = null;

	public static boolean isRunning() {
		return mRunning;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mRunning = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mRequest == null && intent != null && intent.getExtras() != null) {
			mRequest = intent.getExtras();
			takePicture();
		}
		return START_NOT_STICKY;
	}

	/** Opens the camera and takes the picture; the camera hands the JPEG to pictureTaken. */
	private void takePicture() {
		SharedPreferences op = getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
		String camera = mRequest.getString("camera", op.getString("photo_camera_select", "rear"));
		try {
			mCamera = Camera.open("front".equals(camera) ? 1 : 0);
			String[] size = op.getString("photo_resolution_spinner", "1280X960").split("X");
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPictureSize(Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim()));
			mCamera.setParameters(parameters);
			// no screen shows the preview the camera needs before a picture
			mCamera.setPreviewTexture(new SurfaceTexture(0));
			mCamera.startPreview();
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, Camera c) {
					pictureTaken(data);
				}
			});
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "camera " + camera + " failed : " + e);
			pictureTaken(null);
		}
	}

	/** Posts the JPEG (null: none was taken) through the request's event, and ends. */
	private void pictureTaken(byte[] jpeg) {
		releaseCamera();
		String filename = null;
		if (jpeg != null) {
			File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(jpeg);
				filename = file.getPath();
			} catch (IOException e) {
				Log.e(TAG, "picture not kept : " + e);
			}
		}
		if (filename != null) {
			mRequest.putString("filename", filename);
			ObserverManager.getInstance(this).requestEvent(this, mRequest);
		} else if (mRequest.getInt("event") == ObserverManager.EVENT_PICTURE_START) {
			mRequest.putInt("event", 301);
			mRequest.putString("reason", ServiceJob.CMD_PUSH_ERROR_NOT_START_SERVICE);
			ObserverManager.getInstance(this).requestEvent(this, mRequest);
		}
		stopSelf();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		releaseCamera();
		mRunning = false;
		super.onDestroy();
	}
}
