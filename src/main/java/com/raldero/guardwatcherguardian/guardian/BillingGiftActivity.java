package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.billing.GWBillingManager;
import com.raldero.guardwatcherguardian.observer.observer.BillingResultGateInterface;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.Arrays;

/**
 * Gift screen: the point products that can be given to an observer (event 148), with the
 * receiver and the points this guardian holds. Started by MyInfoAdapter with the extras
 * gift_receiver_email and gift_receiver_name. A tap on a product buys it as BillingActivity does,
 * and the paid purchase goes to the server as the gift payment result (149) for the receiver.
 */
public class BillingGiftActivity extends Activity {
	private static final String TAG = "BillingGiftActivity";

	private GWBillingManager mBillingManager;
	private TextView mMyPoint;
	private BillingActivity.ProductAdapter mAdapter;
	private BillingGate mGate;
	private BillingActivity.Purchase mPurchase;
	private String mReceiverEmail;
	private String mReceiverName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_billing_gift);

		mReceiverEmail = getIntent().getStringExtra("gift_receiver_email");
		mReceiverName = getIntent().getStringExtra("gift_receiver_name");

		TextView receiver = (TextView) findViewById(R.id.gift_receiver);
		mMyPoint = (TextView) findViewById(R.id.billing_mypoint);
		ListView listView = (ListView) findViewById(R.id.billing_listview);

		receiver.setText(String.format(getString(R.string.txt_gift), mReceiverName, mReceiverEmail));

		mBillingManager = GWBillingManager.getManager(this);
		mAdapter = new BillingActivity.ProductAdapter(this, mBillingManager);
		listView.setAdapter(mAdapter);
		mPurchase = new BillingActivity.Purchase(this, mBillingManager);
		listView.setOnItemClickListener(mPurchase);
		BillingActivity.showMyPoint(mMyPoint, mBillingManager);

		mGate = new BillingGate();
		mBillingManager.setBillingGate(mGate);
		mBillingManager.requestGiftProductInfo(mReceiverEmail);
		mBillingManager.requestHavingPoint();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBillingManager != null) mBillingManager.setBillingGate(mGate);
	}

	@Override
	protected void onPause() {
		if (mBillingManager != null) mBillingManager.removeBillingGate();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mPurchase != null) mPurchase.release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String[] result = mPurchase.result(requestCode, resultCode, data);
		if (result != null) {
			result = Arrays.copyOf(result, 8);
			result[7] = mReceiverEmail;
			mBillingManager.sendGiftPaymentResult(result);
		}
	}

	/**
	 * 148 gift products, 137 held points, 149 the gift's payment; -255 network error.
	 */
	class BillingGate implements BillingResultGateInterface {
		@Override
		public void workResult(int order, boolean result, String... data) {
			Log.d(TAG, "[workResult] order[" + order + "], result[" + result + "]");
			if (order == 148) {
				mAdapter.notifyDataSetChanged();
				if (!result) {
					GuardianDialog.showToast(BillingGiftActivity.this, getString(R.string.request_failed));
					finish();
				}
			} else if (order == 137) {
				BillingActivity.showMyPoint(mMyPoint, mBillingManager);
			} else if (order == 149) {
				if (result) mPurchase.consume();
				GuardianDialog.showToast(BillingGiftActivity.this,
						getString(result ? R.string.txt_use_complete : R.string.request_failed));
			} else if (order == -255) {
				GuardianDialog.showToast(BillingGiftActivity.this, getString(R.string.nonetwork_noti));
			}
		}
	}
}
