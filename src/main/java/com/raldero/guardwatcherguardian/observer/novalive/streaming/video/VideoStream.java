package com.raldero.guardwatcherguardian.observer.novalive.streaming.video;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;

import com.raldero.guardwatcherguardian.observer.novalive.streaming.Stream;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.IOException;

/**
 * A camera stream recorded by the MediaRecorder at the set VideoQuality, with its preview on the
 * given Surface. The camera is opened in prepare() and let go in release().
 */
public abstract class VideoStream extends Stream {

    protected VideoQuality quality = new VideoQuality();
    protected Surface surface = null;
    protected int cameraId;
    protected Camera camera = null;
    protected boolean flashState = false;
    protected int videoEncoder = MediaRecorder.VideoEncoder.DEFAULT;

    public VideoStream(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setVideoQuality(VideoQuality videoQuality) {
        if (videoQuality != null) {
            quality = videoQuality;
        }
    }

    public void setPreviewDisplay(Surface surface) {
        this.surface = surface;
    }

    protected void setVideoEncoder(int videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    /** Torch on or off; kept for the camera when it is not open yet. */
    public synchronized void setFlashState(boolean isOn) {
        flashState = isOn;
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(isOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.e(TAG, "flash not supported");
            }
        }
    }

    @Override
    protected void configureRecorder(MediaRecorder recorder) throws IOException {
        if (camera == null) {
            camera = Camera.open(cameraId);
        }
        setFlashState(flashState);
        camera.unlock();
        recorder.setCamera(camera);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setVideoEncoder(videoEncoder);
        if (surface != null) {
            recorder.setPreviewDisplay(surface);
        }
        recorder.setVideoSize(quality.resX, quality.resY);
        recorder.setVideoFrameRate(quality.framerate);
        recorder.setVideoEncodingBitRate(quality.bitrate);
    }

    @Override
    public void release() {
        super.release();
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
            }
            camera.release();
            camera = null;
        }
    }
}
