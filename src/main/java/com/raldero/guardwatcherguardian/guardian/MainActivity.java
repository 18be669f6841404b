package com.raldero.guardwatcherguardian.guardian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.billing.GWBillingManager;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;
import com.raldero.guardwatcherguardian.viewer.SaveListViewer;

/**
 * Page 0 of the main pager in mode 2 (BASIC). A Fragment despite its name. It shows the chosen
 * observer with the four request buttons, the observer list (ObserverlistFragement, whose rows
 * call contents_requestWork and serviceNotused through ViewPagerMainAdapter.MainFragmentInstance)
 * and the saved list, settings and user management entries. In mode 1 it is a child of
 * MainMapFragment, which sets MainFragmentInstance.
 */
public class MainActivity extends Fragment {
	private static final String TAG = "MainActivity";

	/** request modes passed by the callers */
	public static final int REQUEST_MODE_NORMAL = 4;
	public static final int REQUEST_MODE_FORCE = 5;

	private GuardianManager mManager;
	private TextView mTarget;
	private CheckBox mTargetCheck;

	/**
	 * position is the pager position; it is kept in the arguments only.
	 */
	static MainActivity newInstance(int position) {
		MainActivity f = new MainActivity();
		Bundle args = new Bundle();
		args.putInt("num", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.guardian_main_fragment2, container, false);
		mManager = GuardianManager.getInstance(getActivity());

		mTargetCheck = (CheckBox) v.findViewById(R.id.target_check);
		mTarget = (TextView) v.findViewById(R.id.target);
		Button requestVideo = (Button) v.findViewById(R.id.request_video);
		Button requestVoice = (Button) v.findViewById(R.id.request_voice);
		Button requestPicture = (Button) v.findViewById(R.id.request_picture);
		Button requestGps = (Button) v.findViewById(R.id.request_gps);
		Button gotoSave = (Button) v.findViewById(R.id.goto_save);
		Button setting = (Button) v.findViewById(R.id.setting);
		Button memberMng = (Button) v.findViewById(R.id.member_mng);

		// The check box is the chosen observer's force-request switch, the same in-memory flag
		// as the list row's request_toggle.
		mTargetCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Observer reqObs = GuardWatcherUtil.getInstance_reqObserver(getActivity());
				if (reqObs != null) reqObs.mIsforceRequestmode = isChecked;
			}
		});

		View.OnClickListener requestListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contents_requestWork(view.getId(), mTargetCheck.isChecked() ? REQUEST_MODE_FORCE : REQUEST_MODE_NORMAL);
			}
		};
		requestVideo.setOnClickListener(requestListener);
		requestVoice.setOnClickListener(requestListener);
		requestPicture.setOnClickListener(requestListener);
		requestGps.setOnClickListener(requestListener);

		gotoSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The main screen's saved list is this member's own (main_click: SaveListViewer asks for
				// account_email's list and offers Delete); an observer's opens from its row's icon.
				openSaveList(new Intent(getActivity(), SaveListViewer.class).putExtra("main_click", true));
			}
		});

		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});

		memberMng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), UserManagementActivity.class));
			}
		});

		// The observer list lives in this page; its adapter reaches back here through the pager.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
					.replace(R.id.content, ObserverlistFragement.newInstance(0))
					.commit();
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter ifilter = new IntentFilter("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
		ifilter.addAction("com.raldero.guardwatcherguardian.SET_TARGET_OBSERVER");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mTargetChange, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mTargetChange, ifilter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showTarget();
		// There is no push service: what was queued for this member meanwhile (relationship
		// requests and answers among it) comes in by one polling step whenever the main screen shows.
		String me = getActivity().getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE).getString("account_email", "");
		if (!me.equals("")) {
			Bundle poll = new Bundle();
			poll.putInt("event", GuardianManager.EVENT_POLLING);
			poll.putString("receiver", me);
			mManager.requestEvent(getActivity(), poll);
		}
	}

	@Override
	public void onDestroyView() {
		try {
			getActivity().unregisterReceiver(mTargetChange);
		} catch (Exception e) {
			Log.e(TAG, "unregisterReceiver : " + e);
		}
		super.onDestroyView();
	}

	private BroadcastReceiver mTargetChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showTarget();
		}
	};

	private void showTarget() {
		if (mTarget == null || getActivity() == null) return;
		Observer reqObs = GuardWatcherUtil.getInstance_reqObserver(getActivity());
		if (reqObs != null) {
			mTarget.setText(reqObs.getmName());
			mTargetCheck.setChecked(reqObs.mIsforceRequestmode);
		} else {
			mTarget.setText("");
		}
	}

	/**
	 * Asks the chosen observer (GuardWatcherUtil.getInstance_reqObserver) for a content.
	 *
	 * @param viewId R.id.request_video, request_voice, request_picture or request_gps
	 * @param mode   4 normal, 5 force
	 */
	public void contents_requestWork(int viewId, int mode) {
		Observer reqObs = GuardWatcherUtil.getInstance_reqObserver(getActivity());
		Log.d(TAG, "contents_requestWork viewId[" + viewId + "] mode[" + mode + "] observer["
				+ (reqObs == null ? null : reqObs.getmEmail()) + "]");
		if (reqObs == null) {
			serviceNotused();
			return;
		}
		showTarget();

		boolean force = (mode == REQUEST_MODE_FORCE);
		int label;
		String service;
		if (viewId == R.id.request_video) {
			label = force ? R.string.menu_viewer_force_request_video : R.string.menu_viewer_normal_request_video;
			service = "video";
		} else if (viewId == R.id.request_voice) {
			label = force ? R.string.menu_viewer_force_request_audio : R.string.menu_viewer_normal_request_audio;
			service = "audio";
		} else if (viewId == R.id.request_picture) {
			label = force ? R.string.menu_viewer_force_request_pictures : R.string.menu_viewer_normal_request_pictures;
			service = "picture";
		} else if (viewId == R.id.request_gps) {
			label = force ? R.string.menu_viewer_force_request_location : R.string.menu_viewer_normal_request_location;
			service = "location";
		} else {
			Log.e(TAG, "contents_requestWork : unknown view id " + viewId);
			return;
		}
		// One request at a time: the answer to the one in progress comes first.
		if (GuardWatcherApp.nowProgressing) {
			GuardianDialog.showToast(getActivity(), String.format(getString(R.string.txt_other_request_progressing),
					GuardWatcherUtil.getContentNameFromToServiceName(getActivity(), GuardWatcherApp.nowProgressing_work)));
			return;
		}
		// The server first says whether the member's points cover the service (144, answered as order 0);
		// if not, its document is shown and OK leads to the points screen.
		final GWBillingManager billing = GWBillingManager.getManager(getActivity());
		billing.setBillingGate((order, result, data) -> {
			if (getActivity() == null) return;
			if (order == 0 && result && billing.getServiceable()) askPasswordAndSend(reqObs, label, service, force);
			else if (order == 0 && result)
				new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(getActivity()).setMessage(billing.getServiceDocument())
						.setPositiveButton(getString(R.string.OK), (dialog, which) -> startActivity(new Intent(getActivity(), BillingActivity.class)))
						.setNegativeButton(getString(R.string.Cancel), null).show();
			else if (order == 0 || order == -255) {
				GuardWatcherApp app = (GuardWatcherApp) getActivity().getApplicationContext();
				app.getHandler().sendMessage(app.makeMessage(11, 0, 0, getString(R.string.nonetwork_noti)));
			}
		});
		billing.requestServiceCostInfo(java.util.Arrays.asList("video", "audio", "picture", "location").indexOf(service), mode, false);
	}

	private void askPasswordAndSend(final Observer reqObs, final int label, final String service, final boolean force) {
		// With the request guard on (SettingActivity: password_select, forceReq_pw set through
		// RequestSecurityActivity) a force request goes out only after SettingActivity's prompt.
		final SharedPreferences prefs = getActivity().getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		if (force && prefs.getBoolean("password_select", true) && !prefs.getString("forceReq_pw", "").equals("")) {
			final View linear = View.inflate(getActivity(), R.layout.security_ask_dlg, null);
			new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.input_pw)).setCustomView(linear)
					.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (prefs.getString("forceReq_pw", "").equals(((EditText) linear.findViewById(R.id.check_pw)).getText().toString()))
								sendContentsRequest(reqObs, label, service, force);
							else
								GuardianDialog.showToast(getActivity(), getString(R.string.reject_pw));
						}
					})
					.setNegativeButton(getString(R.string.Cancel), null).setCancelable(false).create().show();
			return;
		}
		sendContentsRequest(reqObs, label, service, force);
	}

	private void sendContentsRequest(Observer reqObs, int label, String service, boolean force) {
		// The app waits for the observer's answer behind the waiting popup (GCMDummyService_G
		// matches what arrives with these); GuardianManager polls for it once the server took
		// the request.
		GuardWatcherApp app = (GuardWatcherApp) getActivity().getApplicationContext();
		GuardWatcherApp.nowProgressing = true;
		GuardWatcherApp.nowProgressing_cutoff = false;
		GuardWatcherApp.nowProgressing_observer = reqObs.getmEmail();
		GuardWatcherApp.nowProgressing_work = service + "-list";
		GuardWatcherApp.nowProgressing_transaction_id = 0;
		app.getHandler().sendMessage(app.makeMessage(GuardWatcherApp.MSG_WAITING, 0, 0, app.getRequestStruct(getActivity(), reqObs.getmEmail(),
				String.format(getString(R.string.txt_RESPONSE_WAIT_PROGRESS_USER_DIALOG_ON), reqObs.getmName(), getString(label)), 0)));

		Bundle bundle = new Bundle();
		bundle.putInt("event", GuardianManager.EVENT_CHECK_SERVICE);
		bundle.putString("observer_list", reqObs.getmEmail());
		bundle.putString("service", service);
		bundle.putString("forcetype", force ? "force" : "normal");
		if (!mManager.requestEvent(getActivity(), bundle))
			app.getHandler().sendMessage(app.makeMessage(GuardWatcherApp.MSG_ERROR_TEXT, 0, 0, getString(R.string.nonetwork_noti)));
	}

	/**
	 * Opens the saved list; with the saved-list lock on (SettingActivity: passwordmode_select
	 * "passwordon", passwordmode_type "savelistmode") it first asks for passwordmode_value, as
	 * IntroActivity asks for the app lock (Cancel stays here).
	 */
	public void openSaveList(final Intent intent) {
		SharedPreferences prefs = getActivity().getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		final String passwordvalue = prefs.getString("passwordmode_value", "");
		if (!prefs.getString("passwordmode_select", "").equals("passwordon") || !prefs.getString("passwordmode_type", "").equals("savelistmode")) {
			startActivity(intent);
			return;
		}
		View linear = View.inflate(getActivity(), R.layout.passwordmode_settingpopup, null);
		final EditText passwordmodetxt1 = (EditText) linear.findViewById(R.id.passwordmode_txt1);
		((TextView) linear.findViewById(R.id.passwordmode_title)).setText(getString(R.string.passwordmode_setting2));
		linear.findViewById(R.id.passwordmode_txt2).setVisibility(View.GONE);
		final android.app.AlertDialog dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.passwordmode_setting2)).setView(linear).setCancelable(false).create();
		dlg.show();
		linear.findViewById(R.id.pwmodeok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pw = passwordmodetxt1.getText().toString();
				if (pw.isEmpty()) {
					GuardianDialog.showToast(getActivity(), getString(R.string.no_pw));
				} else if (pw.trim().length() < 4) {
					passwordmodetxt1.setText("");
					GuardianDialog.showToast(getActivity(), getString(R.string.reject_pw_count4));
				} else if (pw.equals(passwordvalue)) {
					dlg.dismiss();
					startActivity(intent);
				} else {
					GuardianDialog.showToast(getActivity(), getString(R.string.reject_pw));
				}
			}
		});
		linear.findViewById(R.id.pwmodecancle_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * No observer is chosen (or there is none), so no service can be asked for.
	 */
	public void serviceNotused() {
		Log.d(TAG, "serviceNotused");
		if (getActivity() == null) return;
		GuardianDialog.showToast(getActivity(), getString(R.string.txt_no_family_to_service));
	}
}
