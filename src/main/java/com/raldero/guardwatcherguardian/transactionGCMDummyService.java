/*
 * Turns an intent carrying guardian, contents and transaction extras into an ObserverManager
 * event. The event is number 305 and is marked as not coming from the main activity. After the
 * request, it clears the GCM dummy-service flag in GuardWatcherUtil. onHandleIntent must create
 * the bundle and look up ObserverManager before calling transactionGetId, because that method uses
 * both fields.
 */
package com.raldero.guardwatcherguardian;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

public class transactionGCMDummyService extends IntentService {

	public static final String TAG = "transactionGCMDummyService";

	Bundle bundle;
	String request_guardian = null;
	String request_contents = null;
	String transaction_id = null;
	Bundle tempBundle;
	private ObserverManager mManager;

	public transactionGCMDummyService(String name) {
		super(name);
	}

	public transactionGCMDummyService() {
		super("transactionGCMDummyService");
	}

	/**
	 * Only valid after onHandleIntent has set bundle and mManager; called earlier, both are null
	 * and it throws.
	 */
	public void transactionGetId(String reTranGuardian, String reTranContents,
			String Transaction) {
		
		Log.d(TAG, "+++++ transactionGCMDummyService transactionGetId");

		bundle.putString("transaction_guardian", reTranGuardian);
		bundle.putString("transaction_content", reTranContents);
		bundle.putString("transaction_id", Transaction);
		bundle.putString("transaction_isMain", "Not_MainActivity");

		bundle.putInt("event", 305);

		mManager.requestEvent(this, bundle);
		// The flag is cleared only after the event request has been issued.
		GuardWatcherUtil.setIsGCMDummyService(false);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		tempBundle = intent.getExtras();

		// Missing keys give null, which is passed on unchanged into the event bundle.
		request_guardian = tempBundle.getString("guardian");
		request_contents = tempBundle.getString("contents");
		transaction_id = tempBundle.getString("transaction");

		Log.d(TAG, "__1__transactionGCMDummyService request_guardian = "
				+ request_guardian);
		Log.d(TAG, "__2__transactionGCMDummyService request_contents = "
				+ request_contents);
		Log.d(TAG, "__3__transactionGCMDummyService transaction_id = "
				+ transaction_id);

		// A fresh bundle for each intent keeps keys from an earlier transaction out of this event.
		bundle = new Bundle();
		mManager = ObserverManager.getInstance(this);
		transactionGetId(request_guardian, request_contents, transaction_id);
	}

}
