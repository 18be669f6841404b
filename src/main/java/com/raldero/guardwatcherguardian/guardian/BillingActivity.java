package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.billing.GWBillingManager;
import com.raldero.guardwatcherguardian.observer.observer.BillingResultGateInterface;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

import org.json.JSONObject;

/**
 * Points screen: the points this guardian holds and the point products, both from
 * GWBillingManager (event 135 answers with the products and the held points). Started with no
 * extras from SettingActivity and MyInfoActivity. A tap on a product buys it through the in-app
 * billing service (Purchase); a paid purchase goes to the server as the payment result (136),
 * whose answer is the new held points.
 */
public class BillingActivity extends Activity {
	private static final String TAG = "BillingActivity";

	/** Request code of the store's buy screen. */
	static final int REQUEST_PURCHASE = 1001;

	private GWBillingManager mBillingManager;
	private TextView mMyPoint;
	private ProductAdapter mAdapter;
	private BillingGate mGate;
	private Purchase mPurchase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_billing);

		mMyPoint = (TextView) findViewById(R.id.billing_mypoint);
		LinearLayout fixedCharge = (LinearLayout) findViewById(R.id.fixedcharge);
		ListView listView = (ListView) findViewById(R.id.billing_listview);

		// Only the point system is offered.
		fixedCharge.setVisibility(GWBillingManager.IS_FIXED_CHARGE ? View.VISIBLE : View.GONE);

		mBillingManager = GWBillingManager.getManager(this);
		mAdapter = new ProductAdapter(this, mBillingManager);
		listView.setAdapter(mAdapter);
		mPurchase = new Purchase(this, mBillingManager);
		listView.setOnItemClickListener(mPurchase);
		showMyPoint(mMyPoint, mBillingManager);

		mGate = new BillingGate();
		mBillingManager.setBillingGate(mGate);
		mBillingManager.requestProductInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// One gate is held by the manager; take it back if another screen set its own.
		if (mBillingManager != null) mBillingManager.setBillingGate(mGate);
	}

	@Override
	protected void onPause() {
		// Given up here, not in onDestroy, which comes after the screen below has set its own.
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
		if (result != null) mBillingManager.sendPaymentResult(result);
	}

	/** The held points ("-" until known) into view; BillingGiftActivity shows them the same way. */
	static void showMyPoint(TextView view, GWBillingManager manager) {
		int point = manager.getMyPoint();
		view.setText((point < 0 ? "-" : String.valueOf(point)) + " " + view.getContext().getString(R.string.title_point));
	}

	/**
	 * 135 products (and held points), 137 held points, 136 the payment's new held points; -255
	 * network error.
	 */
	class BillingGate implements BillingResultGateInterface {
		@Override
		public void workResult(int order, boolean result, String... data) {
			Log.d(TAG, "[workResult] order[" + order + "], result[" + result + "]");
			if (order == 135 || order == 137) {
				showMyPoint(mMyPoint, mBillingManager);
				mAdapter.notifyDataSetChanged();
				if (!result) {
					GuardianDialog.showToast(BillingActivity.this, getString(R.string.request_failed));
				}
			} else if (order == 136) {
				if (result) {
					showMyPoint(mMyPoint, mBillingManager);
					mPurchase.consume();
				} else {
					GuardianDialog.showToast(BillingActivity.this, getString(R.string.request_failed));
				}
			} else if (order == -255) {
				GuardianDialog.showToast(BillingActivity.this, getString(R.string.nonetwork_noti));
			}
		}
	}

	/**
	 * Buys the product tapped in the list through the in-app billing service: binds the service,
	 * asks it for the product's buy screen, and reads the screen's answer (onActivityResult with
	 * REQUEST_PURCHASE) as the seven values of GWBillingManager's payment result. When the
	 * purchase does not complete (no service, or the store answers unpaid or canceled) the screen
	 * says so and nothing is sent. The purchase is consumed once the server has its payment, so
	 * that the product can be bought again.
	 */
	static class Purchase implements ServiceConnection, AdapterView.OnItemClickListener {
		private final Activity mActivity;
		private final GWBillingManager mManager;
		private final boolean mBound;
		private IInAppBillingService mService;
		private String mProductCode;
		private String mToken;

		Purchase(Activity activity, GWBillingManager manager) {
			mActivity = activity;
			mManager = manager;
			Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			mBound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mProductCode = mManager.getProductCode()[position];
			try {
				Bundle buy = mService == null ? null
						: mService.getBuyIntent(3, mActivity.getPackageName(), mProductCode, "inapp", mProductCode);
				if (buy != null && buy.getInt("RESPONSE_CODE") == 0) {
					PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
					mActivity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
					return;
				}
			} catch (Exception e) {
				Log.e(TAG, "buy " + mProductCode + ": " + e);
			}
			GuardianDialog.showToast(mActivity, mActivity.getString(R.string.canceled));
		}

		/**
		 * The payment result of the buy screen's answer (item code, orderId, packageName,
		 * productId, purchaseTime, purchaseState, purchaseToken), or null when the purchase did not
		 * complete.
		 */
		String[] result(int requestCode, int resultCode, Intent data) {
			if (requestCode != REQUEST_PURCHASE)
				return null;
			try {
				if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 1) == 0) {
					JSONObject p = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
					mToken = p.getString("purchaseToken");
					return new String[] { mProductCode, p.getString("orderId"), p.getString("packageName"),
							p.getString("productId"), p.getString("purchaseTime"), p.getString("purchaseState"), mToken };
				}
			} catch (Exception e) {
				Log.e(TAG, "purchase " + mProductCode + ": " + e);
			}
			GuardianDialog.showToast(mActivity, mActivity.getString(R.string.canceled));
			return null;
		}

		void consume() {
			try {
				if (mService != null && mToken != null)
					mService.consumePurchase(3, mActivity.getPackageName(), mToken);
			} catch (Exception e) {
				Log.e(TAG, "consume " + mToken + ": " + e);
			}
			mToken = null;
		}

		void release() {
			if (mBound)
				mActivity.unbindService(this);
		}
	}

	/**
	 * Rows of activity_billing_list_item over GWBillingManager's product arrays, which share one
	 * index. item_number shows the points (plus bonus) and item_name the product and its price.
	 */
	static class ProductAdapter extends BaseAdapter {
		private final Context mContext;
		private final GWBillingManager mManager;
		private final LayoutInflater mInflater;

		ProductAdapter(Context context, GWBillingManager manager) {
			mContext = context;
			mManager = manager;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mManager.getProductCode() == null ? 0 : mManager.getProductCode().length;
		}

		@Override
		public Object getItem(int position) {
			return mManager.getProductCode()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = mInflater.inflate(R.layout.activity_billing_list_item, parent, false);
			}
			TextView number = (TextView) v.findViewById(R.id.item_number);
			TextView name = (TextView) v.findViewById(R.id.item_name);

			String point = mManager.getProductPoint()[position];
			String bonus = mManager.getProductBonusPoint()[position];
			String pointText = point + " " + mContext.getString(R.string.title_point);
			if (bonus != null && !bonus.equals("") && !bonus.equals("0")) {
				pointText += " (+" + bonus + ")";
			}
			number.setText(pointText);
			name.setText(mManager.getProductName()[position] + " / " + mManager.getProductCost()[position]);
			return v;
		}
	}
}
