package com.raldero.guardwatcherguardian.viewer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.raldero.guardwatcherguardian.util.Log;

/**
 * The VideoView of VideoViewer. It reports when the player starts and stops buffering, so the
 * viewer can show its loading animation while the stream stalls. Info events still reach a
 * listener set with setOnInfoListener.
 */
public class VideoViewCustom extends VideoView {
	private static final String TAG = "VideoViewCustom";

	public interface LoadingBarListener {
		/** true when buffering starts, false when it ends or the first frame is drawn. */
		void isLoadingbar(boolean state);
	}

	private LoadingBarListener mLoadingBarListener = null;
	private MediaPlayer.OnInfoListener mInfoListener = null;

	public VideoViewCustom(Context context) {
		super(context);
		init();
	}

	public VideoViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					Log.v(TAG, "buffering start");
					notifyLoading(true);
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
						|| what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					Log.v(TAG, "buffering end (" + what + ")");
					notifyLoading(false);
				}
				return mInfoListener != null && mInfoListener.onInfo(mp, what, extra);
			}
		});
	}

	public void setOnLoadingBarListener(LoadingBarListener listener) {
		mLoadingBarListener = listener;
	}

	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mInfoListener = l;
	}

	private void notifyLoading(boolean state) {
		if (mLoadingBarListener != null) {
			mLoadingBarListener.isLoadingbar(state);
		}
	}
}
