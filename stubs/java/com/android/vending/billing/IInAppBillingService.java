/*
 * Stand-in for the Play Store's in-app billing service (version 3, the AIDL interface
 * com.android.vending.billing.IInAppBillingService, bound with the action
 * com.android.vending.billing.InAppBillingService.BIND): only the members BillingActivity calls.
 * There is no store here, so it answers unpaid: getBuyIntent gives RESPONSE_CODE 1 (canceled by
 * the user) and no buy intent. Only a test may set Stub.paid; then getBuyIntent gives
 * RESPONSE_CODE 0 and a BUY_INTENT whose intent carries what the store's buy screen would return
 * (RESPONSE_CODE 0 and INAPP_PURCHASE_DATA: orderId, packageName, productId, purchaseTime,
 * purchaseState, developerPayload, purchaseToken).
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	class Stub implements IInAppBillingService {
		/** False: every purchase answers unpaid. Set by tests only. */
		public static boolean paid = false;

		private static int sOrder = 0;

		/** The stand-in, whatever the binder (the store is not there to give one). */
		public static IInAppBillingService asInterface(IBinder obj) {
			return new Stub();
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) throws RemoteException {
			Bundle buy = new Bundle();
			if (!paid) {
				buy.putInt("RESPONSE_CODE", 1);
				return buy;
			}
			JSONObject purchase = new JSONObject();
			try {
				int order = ++sOrder;
				purchase.put("orderId", "standin." + order).put("packageName", packageName)
						.put("productId", sku).put("purchaseTime", System.currentTimeMillis())
						.put("purchaseState", 0).put("developerPayload", developerPayload)
						.put("purchaseToken", "standin-token-" + order);
			} catch (JSONException e) {
				throw new RemoteException(e.toString());
			}
			Intent answer = new Intent("com.android.vending.billing.PURCHASE");
			answer.putExtra("RESPONSE_CODE", 0);
			answer.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
			buy.putInt("RESPONSE_CODE", 0);
			buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0,
					answer, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			return buy;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return 0;
		}
	}
}
