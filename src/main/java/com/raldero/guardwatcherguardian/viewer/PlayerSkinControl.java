/*
 * Drives the on-screen playback controls for a video or audio viewer, wiring play, pause,
 * fast-forward, rewind and a seek bar to a MediaPlayer handed in later through setMediaPlayer.
 * Play and pause call back into the owning VideoViewer or AudioViewer, while seeks go straight to
 * the player through the try_ wrappers, which return 0 and broadcast an error intent when the
 * player is absent or throws. Seeks and seek bar moves refresh the elapsed and total time text
 * through setCurTimeInfo, and a Timer task moves the seek bar once a second while playing.
 * releaseResource stops the timer and drops the handler and player.
 */
package com.raldero.guardwatcherguardian.viewer;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerSkinControl implements View.OnTouchListener {
	private static final String TAG = "PlayerSkinControl";
	private Context m_Context = null;

	/**
	 * Delay in ms (10 s) before the panel message fires; each call to setShowControlPanel or
	 * setReleaseControlPanel restarts it.
	 */
	private final static int T_PLAYER_CONTROL_SKIN_SHOW_TIME = 10000;
	private final static int MSG_LAYOUT_DISPLAY_TIME = 1;

	private View m_rootView = null;
	private VideoViewer m_VideoViewer = null;
	private AudioViewer m_AudioViewer = null;

	private MediaPlayer mMediaPlayer = null;

	private LinearLayout m_rewLayout = null;
	private RepeatingImageButton m_rewBtn = null;

	private LinearLayout m_playLayout = null;
	private ImageButton m_playBtn = null;

	private LinearLayout m_pauseLayout = null;
	private ImageButton m_pauseBtn = null;

	private LinearLayout m_ffLayout = null;
	private RepeatingImageButton m_ffBtn = null;

	private LinearLayout m_bottomLayout = null;
	private RelativeLayout m_controllerLayout = null;

	private TextView m_currentTimeView = null;
	private TextView m_totalTimeView = null;

	/**
	 * Whole second last drawn by setCurTimeInfo, letting it skip redraws within the same second.
	 */
	private int m_nCurrDispTime_s = 00;
	/**
	 * Running seek target in ms while a fast-forward or rewind button is held; taken from the
	 * player at repeat count 0 and moved on each later repeat.
	 */
	private int m_nSeekTime = 0;
	private boolean m_isvideo = false;

	private SeekBar m_seekbar;
	/**
	 * When true, single taps on fast-forward and rewind do nothing; held-button repeats do not
	 * check it.
	 */
	public boolean isRelease = false;

	/**
	 * The context must be a VideoViewer when isVideo is true and an AudioViewer otherwise, or the
	 * cast throws ClassCastException. Views are looked up before listeners are attached, since
	 * setButtonListener dereferences the buttons.
	 */
	public PlayerSkinControl(View view, Context context, boolean isVideo) {
		m_Context = context;
		m_rootView = view;
		m_isvideo = isVideo;
		if (m_isvideo) {
			m_VideoViewer = (VideoViewer) context;
		} else {
			m_AudioViewer = (AudioViewer) context;
		}
		setButton();
		setButtonListener(true); // set Player Control Click Listener
		setViewLayout();
	}

	private void setViewLayout() {
		m_bottomLayout = (LinearLayout) m_rootView.findViewById(R.id.bottomLayout);
		m_controllerLayout = (RelativeLayout) m_rootView.findViewById(R.id.controllerLayout);
	}

	private void setButton() {
		if (m_rootView != null) {
			m_totalTimeView = (TextView) m_rootView.findViewById(R.id.totoalTimeView);
			m_currentTimeView = (TextView) m_rootView.findViewById(R.id.currentTimeView);
			m_rewLayout = (LinearLayout) m_rootView.findViewById(R.id.rewLayout);
			m_rewBtn = (RepeatingImageButton) m_rootView.findViewById(R.id.rewBtn);
			m_playLayout = (LinearLayout) m_rootView.findViewById(R.id.playLayout);
			m_playBtn = (ImageButton) m_rootView.findViewById(R.id.playBtn);
			m_pauseLayout = (LinearLayout) m_rootView.findViewById(R.id.pauseLayout);
			m_pauseBtn = (ImageButton) m_rootView.findViewById(R.id.pauseBtn);
			m_ffLayout = (LinearLayout) m_rootView.findViewById(R.id.ffLayout);
			m_ffBtn = (RepeatingImageButton) m_rootView.findViewById(R.id.ffBtn);
			m_seekbar = (SeekBar) m_rootView.findViewById(R.id.seekBar);
			// Starts in the paused look, with play shown and pause hidden.
			setPlayBtnVisible();
		}
	}

	/**
	 * Passing false detaches every listener that true attaches, so the buttons stop reacting; the
	 * repeat interval is 500 ms either way.
	 */
	public void setButtonListener(boolean bRegist) {
		if (bRegist) {
			// The touch listener only sets the pressed state and returns false, so the click
			// listeners below still receive the tap.
			m_playBtn.setOnTouchListener(this);
			m_pauseBtn.setOnTouchListener(this);

			m_playBtn.setOnClickListener(mPlayClickListener);
			m_pauseBtn.setOnClickListener(mPauseClickListener);
			m_ffBtn.setRepeatListener(mFFListener, 500L);
			m_rewBtn.setRepeatListener(mREWListener, 500L);
			m_ffBtn.setOnClickListener(mFFClikListener);
			m_rewBtn.setOnClickListener(mREWClikListener);
		} else {
			m_playBtn.setOnTouchListener(null);
			m_pauseBtn.setOnTouchListener(null);

			m_playBtn.setOnClickListener(null);
			m_pauseBtn.setOnClickListener(null);
			m_ffBtn.setRepeatListener(null, 500L);
			m_rewBtn.setRepeatListener(null, 500L);
			m_ffBtn.setOnClickListener(null);
			m_rewBtn.setOnClickListener(null);
		}
	}

	/**
	 * Only restarts the panel countdown; no seek or playback change.
	 */
	private View.OnClickListener mPrevClikListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setReleaseControlPanel();
		}
	};

	private View.OnClickListener mNextClikListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setReleaseControlPanel();
		}
	};

	private View.OnClickListener mREWClikListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			seekWhenFFREWOnClickEvent(false, false);
		}
	};

	private View.OnClickListener mFFClikListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			seekWhenFFREWOnClickEvent(true, false);
		}
	};

	/**
	 * Reattaches the single-tap seek listeners and resets both button images.
	 */
	public void setFFREWBtnClickListener() {
		m_ffBtn.setOnClickListener(mFFClikListener);
		m_rewBtn.setOnClickListener(mREWClikListener);
		m_ffBtn.setImageResource(R.drawable.select_ff);
		m_rewBtn.setImageResource(R.drawable.select_rew);
	}

	private RepeatingImageButton.RepeatListener mREWListener = new RepeatingImageButton.RepeatListener() {
		@Override
		public void onRepeat(View v, long duration, int repeatcount) {
			seekWhenProcessingRepeatEvent(false, false, repeatcount);
		}
	};

	private RepeatingImageButton.RepeatListener mFFListener = new RepeatingImageButton.RepeatListener() {
		@Override
		public void onRepeat(View v, long duration, int repeatcount) {
			seekWhenProcessingRepeatEvent(true, false, repeatcount);
		}
	};

	/**
	 * Negative times show as zero. Examples: 3 725 000 ms gives 1:02:05; 65 000 ms gives 01:05
	 * when the duration is under an hour or passed as -1, but 0:01:05 when the duration is an hour
	 * or more.
	 */
	private void dispTime(TextView view, int timeStamp_ms, int videoDuration) {
		if (timeStamp_ms < 0)
			timeStamp_ms = 0;

		int timeStamp_s = timeStamp_ms / 1000;

		int sec = timeStamp_s % 60;
		int min = (timeStamp_s / 60) % 60;
		int hour = timeStamp_s / 3600;

		String timeInfo;
		if (hour > 0) {
			timeInfo = String.format("%d:%02d:%02d", hour, min, sec);
		} else if (videoDuration > 0) {
			int totalDurationSec = videoDuration / 1000;
			int totalHour = totalDurationSec / 3600;
			if (totalHour > 0)
				timeInfo = String.format("%d:%02d:%02d", hour, min, sec);
			else
				timeInfo = String.format("%02d:%02d", min, sec);
		} else {
			timeInfo = String.format("%02d:%02d", min, sec);

		}

		view.setText(timeInfo);
	}

	/**
	 * Redraws only at zero or when the whole second changes: 12 300 ms draws second 12, then 12
	 * 900 ms is skipped. The duration is reread from the player on each redraw, so the total label
	 * fills in once the player reports it.
	 */
	public void setCurTimeInfo(int nCurrTimeStamp_ms) {
		if (nCurrTimeStamp_ms == 0 || (m_nCurrDispTime_s != nCurrTimeStamp_ms / 1000)) {
			int nTotalDurationSec = try_getDuration();
			setTotalTime(nTotalDurationSec);
			setCurrentTime(nCurrTimeStamp_ms, nTotalDurationSec);
			m_nCurrDispTime_s = nCurrTimeStamp_ms / 1000;
		}
	}

	public void setTotalTime(int nTotalTime_ms) {
		dispTime(m_totalTimeView, nTotalTime_ms, -1);
	}

	public void setCurrentTime(int nCurrTime_s, int nTotalDuration) {
		dispTime(m_currentTimeView, nCurrTime_s, nTotalDuration);
	}

	/**
	 * Weight 1.0 stretches the controller to full width and gives each button slot the same
	 * weight; any other value wraps the controller around its content.
	 */
	private void setControllerViewWeight(float weight) {

		LinearLayout.LayoutParams lp_controllerLayout = (LinearLayout.LayoutParams) m_controllerLayout
				.getLayoutParams();
		if (weight == 1.0f)
			lp_controllerLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
		else
			lp_controllerLayout.width = ViewGroup.LayoutParams.WRAP_CONTENT;

		LinearLayout.LayoutParams lp_playerButtonLayout = (LinearLayout.LayoutParams) m_rewLayout.getLayoutParams();
		lp_playerButtonLayout.weight = weight;

		LinearLayout.LayoutParams lp_playerButtonLayout1 = (LinearLayout.LayoutParams) m_playLayout.getLayoutParams();
		lp_playerButtonLayout1.weight = weight;

		LinearLayout.LayoutParams lp_playerButtonLayout2 = (LinearLayout.LayoutParams) m_pauseLayout.getLayoutParams();
		lp_playerButtonLayout2.weight = weight;

		LinearLayout.LayoutParams lp_playerButtonLayout3 = (LinearLayout.LayoutParams) m_ffLayout.getLayoutParams();
		lp_playerButtonLayout3.weight = weight;
	}

	/**
	 * Starts playback through the owning viewer rather than the player directly, then swaps to the
	 * pause button.
	 */
	private View.OnClickListener mPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setReleaseControlPanel();
			if (m_isvideo) {
				m_VideoViewer.mediaplayer_start();
			} else {
				m_AudioViewer.mediaplayer_start();
			}
			setPauseBtnVisible();
		}
	};

	private View.OnClickListener mPauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			setReleaseControlPanel();
			if (m_isvideo) {
				m_VideoViewer.mediaplayer_pause();
			} else {
				m_AudioViewer.mediaplayer_pause();
			}
			setPlayBtnVisible();
		}
	};

	/**
	 * Receives the delayed panel message; on arrival it only logs.
	 */
	private Handler mCtlHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LAYOUT_DISPLAY_TIME:
				Log.v(TAG, "onTouch...:setReleaseControlPanel");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The delayed message is scheduled only for video, but the bottom bar is shown for both kinds.
	 */
	void setShowControlPanel() {
		if (m_isvideo && mCtlHandler != null) {
			mCtlHandler.removeMessages(MSG_LAYOUT_DISPLAY_TIME);
			mCtlHandler.sendMessageDelayed(
					mCtlHandler.obtainMessage(MSG_LAYOUT_DISPLAY_TIME),
					T_PLAYER_CONTROL_SKIN_SHOW_TIME);
		}
		setBottomLayoutVisibility(View.VISIBLE);
	}

	/**
	 * Cancels any pending panel message before hiding, whatever the media kind.
	 */
	void setHideControlPanel() {
		Log.v(TAG, "onTouch...:setHideControlPanel");
		if (mCtlHandler != null) {
			mCtlHandler.removeMessages(MSG_LAYOUT_DISPLAY_TIME);
		}
		setBottomLayoutVisibility(View.GONE);
	}

	private void setBottomLayoutVisibility(int nVisibility) {
		m_bottomLayout.setVisibility(nVisibility);
	}

	/**
	 * Restarts the 10 s countdown without changing visibility; removing first keeps at most one
	 * message pending.
	 */
	void setReleaseControlPanel() {
		Log.v(TAG, "onTouch...:setReleaseControlPanel");
		if (m_isvideo && mCtlHandler != null) {
			mCtlHandler.removeMessages(MSG_LAYOUT_DISPLAY_TIME);
			mCtlHandler.sendMessageDelayed(
					mCtlHandler.obtainMessage(MSG_LAYOUT_DISPLAY_TIME),
					T_PLAYER_CONTROL_SKIN_SHOW_TIME);
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean bRet = false;

		int x = (int) event.getX();
		int y = (int) event.getY();

		Log.e(TAG, "onTouch() ");

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v.equals(m_playBtn)) {
				m_playBtn.setPressed(true);
			} else if (v.equals(m_pauseBtn)) {
				m_pauseBtn.setPressed(true);
			}
			break;
		default:
			break;
		}
		return bRet;
	}

	/**
	 * Example: at 95 000 ms of 100 000, fast-forward targets 105 000 and is clamped to 100 000;
	 * rewind from 4 000 clamps to 0. Does nothing before setMediaPlayer or while isRelease is set.
	 */
	public void seekWhenFFREWOnClickEvent(boolean isFF, boolean isFromHDMIRemote) {
		if (mMediaPlayer != null && !isRelease) {
			int currentTimeStamp = try_getCurrentPosition();

			int skipTime = 10 * 1000; // 10sec;
			if (isFF) {
				currentTimeStamp += skipTime;
				int videoDuration = try_getDuration();
				if (currentTimeStamp > videoDuration)
					currentTimeStamp = videoDuration;
			} else {
				currentTimeStamp -= skipTime;
				if (currentTimeStamp < 0)
					currentTimeStamp = 0;
			}

			try_seekTo(currentTimeStamp);
			updateCurTimeUI(currentTimeStamp);
			setReleaseControlPanel();
		}
	}

	/**
	 * Repeat count 0 captures the start position, -1 refreshes the time label and restarts the
	 * panel countdown without seeking, and any other count moves m_nSeekTime by a growing step:
	 * counts 1 to 5 add 2 s times the count (2, 4, 6, 8, 10 s, 30 s in all), counts 6 to 10 add 10
	 * s each, and later counts 60 s each.
	 */
	public void seekWhenProcessingRepeatEvent(boolean isFF, boolean bFromBluetooth, int repeat_cnt) {
		if (mMediaPlayer != null) {

			if (repeat_cnt == 0) {
				m_nSeekTime = try_getCurrentPosition();
			} else if (repeat_cnt == (-1)) {
				setReleaseControlPanel();
				updateCurTimeUI(m_nSeekTime);
			} else {
				if (isFF) {
					if (repeat_cnt < 6) {
						m_nSeekTime += repeat_cnt * 2000;
					} else if (repeat_cnt < 11) {
						m_nSeekTime += 10000;
					} else {
						m_nSeekTime += 60000;
					}

				} else {
					if (repeat_cnt < 6) {
						m_nSeekTime -= repeat_cnt * 2000;
					} else if (repeat_cnt < 11) {
						m_nSeekTime -= 10000;
					} else {
						m_nSeekTime -= 60000;
					}
				}

				// Clamped only on the side it moves toward: forward against the duration, backward
				// against zero.
				if (isFF) {
					int videoDuration = try_getDuration();
					if (m_nSeekTime > videoDuration)
						m_nSeekTime = videoDuration;
				} else {
					if (m_nSeekTime < 0)
						m_nSeekTime = 0;
				}

				// Each repeat seeks the player at once, not only when the button is let go.
				try_seekTo(m_nSeekTime);
				updateCurTimeUI(m_nSeekTime);
			}
		}
	}

	private void updateCurTimeUI(int updateTime) {
		setCurTimeInfo(updateTime);
	}

	public void setPlayBtnVisible() {
		m_playLayout.setVisibility(View.VISIBLE);
		m_pauseLayout.setVisibility(View.GONE);
	}

	public void setPauseBtnVisible() {
		m_playLayout.setVisibility(View.GONE);
		m_pauseLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Must run before any seek takes effect, since every seek path checks mMediaPlayer. The seek
	 * bar max is the duration in ms, so progress values are ms and go straight to the time label
	 * and to seekTo.
	 */
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		mMediaPlayer = mediaPlayer;
		// append for handle seek bar
		m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.d(TAG, "stop seekbar track");
				if (mMediaPlayer != null)
					try_seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.d(TAG, "start seekbar track");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mMediaPlayer != null)
					updateCurTimeUI(progress);
			}
		});
		m_seekbar.setMax(try_getDuration());
		m_seekbar.setProgress(0);
		Log.d(TAG, "mMediaPlayer.getDuration() " + try_getDuration());
		// update the seek bar once a second
		timer = new Timer();
		job j = new job();
		timer.schedule(j, 0, 1000);
	}

	/**
	 * Cancels the timer and any pending panel message; with the handler null, later show and
	 * release calls skip scheduling, and with the player null, seeks are skipped.
	 */
	public void releaseResource() {
		if (timer != null)
			timer.cancel();
		timer = null;
		if (mCtlHandler != null) {
			mCtlHandler.removeMessages(MSG_LAYOUT_DISPLAY_TIME);
		}
		mCtlHandler = null;
		mMediaPlayer = null;
	}

	/**
	 * Timer task that moves the seek bar to the playing position once a second.
	 */
	private class job extends TimerTask {
		@Override
		public void run() {
			MediaPlayer player = mMediaPlayer;
			if (player != null) {
				try {
					if (player.isPlaying()) {
						int pos = try_getCurrentPosition();
						Log.d(TAG, "onTick pos first " + pos);
						// Rounds to the nearest whole second: 12 499 ms becomes 12 000 and 12 500
						// becomes 13 000.
						pos = Math.round(pos / 1000f) * 1000;
						Log.d(TAG, "onTick pos time " + pos);
						// A max of 0 means no duration was reported when setMediaPlayer ran, so it
						// is read again here.
						if (m_seekbar.getMax() == 0) {
							Log.d(TAG, "NEW mMediaPlayer.getDuration() " + try_getDuration());
							m_seekbar.setMax(try_getDuration());
						}
						m_seekbar.setProgress(pos);
					}
				} catch (IllegalStateException e) {
					if (timer != null)
						timer.cancel();
					mMediaPlayer = null;
				}
			}
		}
	};

	Timer timer = null;

	// Returns 0 and broadcasts a failure when the player is missing or throws
	public int try_getDuration() {
		int nRet = 0;
		try {
			if (mMediaPlayer != null) {
				nRet = mMediaPlayer.getDuration();
			} else {
				m_Context
						.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL"));
			}
		} catch (Exception e) {
			Log.d(TAG, "try_getDuration() => Exception : mMediaPlayer is null");
			m_Context.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL"));
		}
		return nRet;
	}

	// Returns 0 and broadcasts a failure when the player is missing or throws
	public int try_getCurrentPosition() {
		int nRet = 0;
		try {
			if (mMediaPlayer != null) {
				nRet = mMediaPlayer.getCurrentPosition();
			} else {
				m_Context
						.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL"));
			}
		} catch (Exception e) {
			Log.d(TAG, "try_getDuration() => Exception : mMediaPlayer is null");
			m_Context.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL"));
		}
		return nRet;
	}

	// Broadcasts a failure when the player is missing or throws
	public void try_seekTo(int pos) {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.seekTo(pos);
			} else {
				m_Context
						.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL"));
			}
		} catch (Exception e) {
			Log.d(TAG, "try_getDuration() => Exception : mMediaPlayer is null");
			m_Context.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL"));
		}
	}

	/**
	 * Sets the flag that seekWhenFFREWOnClickEvent checks before a single-tap seek.
	 */
	public void setReleaseFlag(boolean flag) {
		isRelease = flag;
	}
}
