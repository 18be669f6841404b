package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.billing.GWBillingManager;
import com.raldero.guardwatcherguardian.observer.observer.BillingResultGateInterface;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

/**
 * Points screen: the points this guardian holds and the point products, both from
 * GWBillingManager (event 135 answers with the products and the held points). Started with no
 * extras from SettingActivity and MyInfoActivity.
 */
public class BillingActivity extends Activity {
	private static final String TAG = "BillingActivity";

	private GWBillingManager mBillingManager;
	private TextView mMyPoint;
	private ListView mListView;
	private ProductAdapter mAdapter;
	private BillingGate mGate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_billing);

		mMyPoint = (TextView) findViewById(R.id.billing_mypoint);
		LinearLayout fixedCharge = (LinearLayout) findViewById(R.id.fixedcharge);
		mListView = (ListView) findViewById(R.id.billing_listview);

		// Only the point system is offered.
		fixedCharge.setVisibility(GWBillingManager.IS_FIXED_CHARGE ? View.VISIBLE : View.GONE);

		mBillingManager = GWBillingManager.getManager(this);
		mAdapter = new ProductAdapter(this, mBillingManager);
		mListView.setAdapter(mAdapter);
		showMyPoint();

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
	protected void onDestroy() {
		if (mBillingManager != null) mBillingManager.removeBillingGate();
		super.onDestroy();
	}

	private void showMyPoint() {
		int point = mBillingManager.getMyPoint();
		mMyPoint.setText((point < 0 ? "-" : String.valueOf(point)) + " " + getString(R.string.title_point));
	}

	/**
	 * 135 products (and held points), 137 held points; -255 network error.
	 */
	class BillingGate implements BillingResultGateInterface {
		@Override
		public void workResult(int order, boolean result, String... data) {
			Log.d(TAG, "[workResult] order[" + order + "], result[" + result + "]");
			if (order == 135 || order == 137) {
				showMyPoint();
				mAdapter.notifyDataSetChanged();
				if (!result) {
					GuardianDialog.showToast(BillingActivity.this, getString(R.string.request_failed));
				}
			} else if (order == -255) {
				GuardianDialog.showToast(BillingActivity.this, getString(R.string.nonetwork_noti));
			}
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
