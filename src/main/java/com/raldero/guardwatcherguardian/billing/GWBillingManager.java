/*
 * Keeps the point-billing state for the app behind one shared instance and relays billing requests
 * to the backend. Each public request method packs an event code and its arguments into a Bundle
 * and hands it to GuardianManager or ObserverManager, after installing a fresh inner result gate
 * on that manager. The gate parses the reply into the shared fields (product lists, held points,
 * policy, needed points) and then forwards a result code to whichever listener setBillingGate
 * registered last. Replies that arrive while no listener is set are logged and dropped, so a
 * caller must register its gate before sending a request.
 */
package com.raldero.guardwatcherguardian.billing;

import android.content.Context;
import android.os.Bundle;

import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.observer.observer.BillingResultGateInterface;
import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.util.Log;

public class GWBillingManager {
	
	public static final int	TYPE_GUARDIAN = 6;
	public static final int	TYPE_OBSERVER = 7;

	/**
	 * Service codes 0 to 3, which the cost-info requests turn into the strings "video", "audio",
	 * "picture" and "location".
	 */
	public static final int	SERVICE_TYPE_VIDEO		= 0;
	public static final int	SERVICE_TYPE_AUDIO		= 1;
	public static final int	SERVICE_TYPE_PICTURE	= 2;
	public static final int	SERVICE_TYPE_LOCATION	= 3;

	/**
	 * Force codes 4 and 5, which become "normal" and "force" in the cost-info requests.
	 */
	public static final int	FORCE_TYPE_NORMAL		= 4;
	public static final int	FORCE_TYPE_FORCE		= 5;

	private static final String	TAG	= "GWBillingManager";

	public static final boolean	IS_BETA			= true;
	public static final boolean	NO_POINT_FOR_BETA = true;
	public static final boolean	BILLING = true;

	public static final boolean	IS_FIXED_CHARGE	= false;

	// for point system charging
	private String[]	mPointProductName;
	/**
	 * Parallel arrays, one slot per product. Each product-info reply replaces all of them
	 * together, so slot i in each array describes the same product.
	 */
	private String[]	mPointProductCode;
	private String[]	mPointProductCost;
	private String[]	mPointProductPoint;
	private String[]	mPointProductBonusPoint;
	/**
	 * The first field of a cost-info reply. It is stored and logged but not returned by any
	 * method.
	 */
	private String		mResponseService;

	private String		mPolicy;
	private String		mLimit			= null;
	/**
	 * Set only by a cost-info reply. getServiceable compares the held points against it.
	 */
	private int			mNeedPoint;
	/**
	 * Set by most successful replies, and set to -1 when a held-point query fails. getMyPoint then
	 * returns -1.
	 */
	private int			mMyPoint;
	private String		mReason;
	/**
	 * The service and force codes of the last cost-info request, echoed back to the listener as
	 * strings when the reply arrives. -1 means none has been sent yet.
	 */
	private int			requestService	= -1;
	private int			requesForce		= -1;
	private boolean	mServiceable	= true;
	private Context	mContext		= null;
	private boolean	requestCCTV		= false;

	/**
	 * The single shared instance that getManager creates.
	 */
	private static GWBillingManager mManager = null;

	/**
	 * The single listener. Every reply from both inner gates is forwarded here.
	 */
	private BillingResultGateInterface mBillinggate = null;

	private GWBillingManager(Context context)
	{
		mContext = context;
	}


	/**
	 * Creates the instance on the first call. Later calls keep the same instance and only swap in
	 * the new context, so the billing state survives across screens.
	 */
	public static GWBillingManager getManager(Context context)
	{
		if (mManager == null) 
		{
			mManager = new GWBillingManager(context);
		}
		else
		{
			mManager.setContext(context);
		}

		return mManager;
	}


	private void setContext(Context context)
	{
		mContext = context;
	}


	/**
	 * Handles replies to requests sent through GuardianManager. It updates this instance's fields
	 * before it notifies the listener, so the listener can read the getters straight away.
	 */
	class BillingResultGate implements BillingResultGateInterface
	{
		public BillingResultGate()
		{
			
		}


		@Override
		public void workResult(int order, boolean result, String... data)
		{
			Log.d(TAG, "BillingResultGate [workResult] order[" + order + "], result[" + result + "]");

			if (mBillinggate == null)
			{
				Log.d(TAG, "BillingResultGate [mBillinggate is null]");
				return;
			}

			if (order == 135)
			{
				if (result)
				{
					setProductInfo(data);
		

					mBillinggate.workResult(135, true);
				}
				else
				{
					mBillinggate.workResult(135, false);
				}
			}
			else if (order == 136)
			{
				if (result)
				{
					// Integer.parseInt throws NumberFormatException if the reply's first entry is
					// not a decimal integer.
					mMyPoint = Integer.parseInt(data[0]);

					mBillinggate.workResult(136, true);
				}
				else
				{
					mBillinggate.workResult(136, false);
				}
			}
			else if (order == 137)
			{
				if (result) 
				{
					mMyPoint = Integer.parseInt(data[0]);

					mBillinggate.workResult(137, true);
				}
				else 
				{
					// A failed held-point query leaves -1 as the held points instead of the old
					// value.
					mMyPoint = -1;

					mBillinggate.workResult(137, false);
				}
			}
			else if (order == 144)
			{
				// The reply must hold at least four entries, in this order: service, policy,
				// needed points, held points.
				if (result)
				{
					mResponseService	= data[0];
					mPolicy				= data[1];	// 정책을 저장
					mNeedPoint			= Integer.parseInt(data[2]);	// 해당 서비스의 필요 포인트를 저장
					mMyPoint			= Integer.parseInt(data[3]);	// 현재 나의 보유포인트를 저장

					Log.d(TAG, "mLimit " + mLimit);
					Log.d(TAG, "mResponseService " + mResponseService);
					Log.d(TAG, "mPolicy " + mPolicy);
					Log.d(TAG, "mNeedPoint " + mNeedPoint);
					Log.d(TAG, "mMyPoint " + mMyPoint);
					// The result is forwarded as order 0 rather than 144, with the requested
					// service, force and CCTV flag as strings. For example, a request of (1, 5,
					// true) arrives as "1", "5", "true".
					mBillinggate.workResult(0, true, requestService + "", requesForce + "", requestCCTV + "");
				}
				else
				{
					mBillinggate.workResult(0, false);
				}
			}
			else if (order == 148)
			{
				if (result)
				{
					// The gift product list has no trailing point entry, so held points are left
					// unchanged.
					setGiftProductInfo(data);
					mBillinggate.workResult(148, true);
				}
				else
				{
					mBillinggate.workResult(148, false);
				}
			}
			else if (order == 149)
			{
				if (result)
				{
					mBillinggate.workResult(149, true);
				}
				else
				{
					mBillinggate.workResult(149, false);
				}
			}
			else if (order == -255)
			{
				// Order -255 always reaches the listener as a failure, whatever result was passed
				// in.
				mBillinggate.workResult(-255, false);
			}
		}
	};
	
	/**
	 * Handles the same kinds of replies for ObserverManager requests, under codes 311, 312, 313
	 * and 320. Its cost reply forwards only the service and force values, with no CCTV flag.
	 */
	class BillingResultGateObserver implements com.raldero.guardwatcherguardian.observer.observer.BillingResultGateInterface
	{
		public BillingResultGateObserver()
		{
			
		}


		@Override
		public void workResult(int order, boolean result, String... data)
		{
			Log.d(TAG, "BillingResultGateObserver [workResult] order[" + order + "], result[" + result + "]");

			if (mBillinggate == null)
			{
				Log.d(TAG, "BillingResultGateObserver [mBillinggate is null]");
				return;
			}

			if (order == 311)
			{
				if (result)
				{
					setProductInfo(data);
		

					mBillinggate.workResult(311, true);
				}
				else
				{
					mBillinggate.workResult(311, false);
				}
			}
			else if (order == 312)
			{
				if (result)
				{
					mMyPoint = Integer.parseInt(data[0]);

					mBillinggate.workResult(312, true);
				}
				else
				{
					mBillinggate.workResult(312, false);
				}
			}
			else if (order == 313)
			{
				if (result) 
				{
					mMyPoint = Integer.parseInt(data[0]);

					mBillinggate.workResult(313, true);
				}
				else 
				{
					mMyPoint = -1;

					mBillinggate.workResult(313, false);
				}
			}
			else if (order == 320)
			{
				if (result)
				{
					mResponseService	= data[0];
					mPolicy				= data[1];	// 정책을 저장
					mNeedPoint			= Integer.parseInt(data[2]);	// 해당 서비스의 필요 포인트를 저장
					mMyPoint			= Integer.parseInt(data[3]);	// 현재 나의 보유포인트를 저장

					Log.d(TAG, "mLimit " + mLimit);
					Log.d(TAG, "mResponseService " + mResponseService);
					Log.d(TAG, "mPolicy " + mPolicy);
					Log.d(TAG, "mNeedPoint " + mNeedPoint);
					Log.d(TAG, "mMyPoint " + mMyPoint);
					mBillinggate.workResult(0, true, requestService + "", requesForce + "");
				}
				else
				{
					mBillinggate.workResult(0, false);
				}
			}
			else if (order == -255)
			{
				mBillinggate.workResult(-255, false);
			}
		}
	};


	/**
	 * Replaces any earlier listener, so only the most recently registered one receives results.
	 */
	public void setBillingGate(BillingResultGateInterface billinggate)
	{
		Log.d(TAG, "START setBillingGate : mBillinggate[" + mBillinggate + "]");
		
		if (mBillinggate != null)
		{
			mBillinggate = null;
		}

		mBillinggate = billinggate;
		
		Log.d(TAG, "END setBillingGate : mBillinggate[" + mBillinggate + "]");
	}


	public void removeBillingGate()
	{
		Log.d(TAG, "removeBillingGate : mBillinggate[" + mBillinggate + "]");
		
		if (mBillinggate != null)
		{
			mBillinggate = null;
		}
	}


	public void requestCharge()
	{
	}


	/**
	 * Recomputes the flag on every call. It is false only when the held points are below the
	 * needed points, for example 30 held against 50 needed. The reason text is kept for
	 * getServiceDocument.
	 */
	public boolean getServiceable()
	{
		mServiceable = true;

		// 포인트가 넉넉한지 판단
		if (mMyPoint < mNeedPoint)
		{
			mServiceable = false;
			mReason = "포인트가 부족하여 서비스를 이용할 수 없습니다.\n\n베타서비스 기간중에는 포인트 충전이 무료입니다.\n";
		}

		return mServiceable;
	}


	/**
	 * Reads the flag left by the last getServiceable call, so call getServiceable first. When
	 * serviceable, the text is the policy followed by the held points.
	 */
	public String getServiceDocument()
	{
			
		if (mServiceable)
		{
				return mPolicy + "\n현재 보유 포인트 : " + mMyPoint;
		}
		else
		{
			return mReason;
		}
	}


	/**
	 * Returns null when the last check passed, and a fixed message otherwise.
	 */
	public String getServiceableCost()
	{
		String str = null;

		if (!mServiceable)
		{
			str = "서비스 제공 불가능합니다.";
		}

		return str;
	}


	/**
	 * Expects at least seven entries in the order noted beside each key. Fewer entries throw
	 * ArrayIndexOutOfBoundsException before anything is sent. It returns true whenever the request
	 * is handed off.
	 */
	public boolean sendPaymentResult(String... result)
	{
		boolean bResult = true;
			Bundle bundle = new Bundle();
			bundle.putInt("event", 136);
			bundle.putString("product_code", result[0]);						//	0.item
			bundle.putString("orderid", result[1]);							//	1.orderID
			bundle.putString("packagename", result[2]);						//	2.package name
			bundle.putString("productid", result[3]);						//	3.productID
			bundle.putString("purchasetime", result[4]);					//	4.purchaseTime
			bundle.putString("purchasetime2", result[5]);					//	5.purchaseTime
			bundle.putString("token", result[6]);							//	6.purchaseToken
			requestEvent(bundle);
		
		return bResult;
	}
	
	public boolean sendObserverPaymentResult(String... result)
	{

		boolean bResult = true;

		Bundle bundle = new Bundle();
		bundle.putInt("event", 312);
		bundle.putString("product_code", result[0]);						//	0.item
		bundle.putString("orderid", result[1]);							//	1.orderID
		bundle.putString("packagename", result[2]);						//	2.package name
		bundle.putString("productid", result[3]);						//	3.productID
		bundle.putString("purchasetime", result[4]);					//	4.purchaseTime
		bundle.putString("purchasetime2", result[5]);					//	5.purchaseTime
		bundle.putString("token", result[6]);							//	6.purchaseToken
		requestObserverEvent(bundle);
		
		return bResult;
	}


	/**
	 * The same as sendPaymentResult, but it needs an eighth entry holding the gift receiver. The
	 * reply comes back as order 149.
	 */
	public boolean sendGiftPaymentResult(String... result)
	{
		boolean bResult = true;
			Bundle bundle = new Bundle();
			bundle.putInt("event", 149);
			bundle.putString("product_code", result[0]);						//	0.item
			bundle.putString("orderid", result[1]);							//	1.orderID
			bundle.putString("packagename", result[2]);						//	2.package name
			bundle.putString("productid", result[3]);						//	3.productID
			bundle.putString("purchasetime", result[4]);					//	4.purchaseTime
			bundle.putString("purchasetime2", result[5]);					//	5.purchaseTime
			bundle.putString("token", result[6]);							//	6.purchaseToken
			bundle.putString("gift_receiver", result[7]);					//  7.gift receiver email
			requestEvent(bundle);
			
		return bResult;
	}


	public void requestProductInfo()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("event", 135);
		requestEvent(bundle);
	}
	
	public void requestObserverProductInfo()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("event", 311);
		requestObserverEvent(bundle);
	}


	public void requestGiftProductInfo(String gift_receiver_email)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("event", 148);
		bundle.putString("gift_receiver", gift_receiver_email);
		requestEvent(bundle);
	}


	/**
	 * Stores the request values first, so the order-144 reply can echo them to the listener.
	 */
	public void requestServiceCostInfo(int service, int force, boolean isCCTV)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("event", 144);
		requestService = service;
		requesForce = force;
		requestCCTV = isCCTV;

		Log.d(TAG, "serviceType " + service);
		Log.d(TAG, "forceType " + force);
		String servicedata = null;
		// A code outside 0 to 3 leaves servicedata null, and a null "service" string is then sent.
		switch(service)
		{
			case SERVICE_TYPE_VIDEO:
				servicedata = "video";
				break;
	
			case SERVICE_TYPE_AUDIO:
				servicedata = "audio";
				break;
	
			case SERVICE_TYPE_PICTURE:
				servicedata = "picture";
				break;
	
			case SERVICE_TYPE_LOCATION:
				servicedata = "location";
				break;
		}
		bundle.putString("service", servicedata);
		servicedata = null;

		// Any force code other than 4 or 5 sends a null "force" string.
		switch(force)
		{
			case FORCE_TYPE_NORMAL:
				servicedata = "normal";
				break;
	
			case FORCE_TYPE_FORCE:
				servicedata = "force";
				break;
		}

		bundle.putString("force", servicedata);

		requestEvent(bundle);
	}
	

	/**
	 * Does the same mapping as requestServiceCostInfo but goes through ObserverManager with event
	 * 320. It leaves the stored CCTV flag unchanged.
	 */
	public void requestObserverServiceCostInfo(int service, int force)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("event", 320);
		requestService = service;
		requesForce = force;
		Log.d(TAG, "serviceType " + service);
		Log.d(TAG, "forceType " + force);
		String servicedata = null;
		switch(service)
		{
			case SERVICE_TYPE_VIDEO:
				servicedata = "video";
				break;
	
			case SERVICE_TYPE_AUDIO:
				servicedata = "audio";
				break;
	
			case SERVICE_TYPE_PICTURE:
				servicedata = "picture";
				break;
	
			case SERVICE_TYPE_LOCATION:
				servicedata = "location";
				break;
		}
		bundle.putString("service", servicedata);
		servicedata = null;

		switch(force)
		{
			case FORCE_TYPE_NORMAL:
				servicedata = "normal";
				break;
	
			case FORCE_TYPE_FORCE:
				servicedata = "force";
				break;
		}

		bundle.putString("force", servicedata);
		requestObserverEvent(bundle);
	}
	

	/**
	 * Sends event 144 with no service or force keys. The reply still echoes the values stored by
	 * the last parameterised request.
	 */
	public void requestServiceCostInfo()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("event", 144);
		requestEvent(bundle);
	}
	

	public void requestObserverServiceCostInfo()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("event", 320);
		requestObserverEvent(bundle);
	}
	

	public void requestHavingPoint()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("event", 137);
		requestEvent(bundle);
	}

	public void requestObserverHavingPoint()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("event", 313);
		requestObserverEvent(bundle);
	}

	public int getMyPoint()
	{
		return mMyPoint;
	}


	public String getExpiredLimit()
	{
		return mLimit;
	}


	private GuardianManager getManager()
	{
		return GuardianManager.getInstance(mContext);
	}
	

	private ObserverManager getObserverManager()
	{
		return ObserverManager.getInstance(mContext);
	}


	/**
	 * A new gate is installed before each request, so the reply to this request is routed back
	 * into this instance.
	 */
	private void requestEvent(Bundle data)
	{
		getManager().setBillingResultGate(new BillingResultGate());
		getManager().requestEvent(mContext, data);
	}


	private void requestObserverEvent(Bundle data)
	{
		getObserverManager().setBillingResultGate(new BillingResultGateObserver());
		getObserverManager().requestEvent(mContext, data);
	}


	/**
	 * Expects 5n + 1 entries: n groups of code, name, cost, point and bonus point, followed by the
	 * held points. Any other length either drops entries or throws ArrayIndexOutOfBoundsException.
	 */
	private void setProductInfo(String[] data)
	{
		if (mPointProductCode != null)
		{
			mPointProductCode = null;
		}

		if (mPointProductName != null)
		{
			mPointProductName = null;
		}

		if (mPointProductCost != null)
		{
			mPointProductCost = null;
		}

		if (mPointProductPoint != null)
		{
			mPointProductPoint = null;
		}

		if (mPointProductBonusPoint != null)
		{
			mPointProductBonusPoint = null;
		}

		// For example, 11 entries give (11 - 1) / 5 = 2 products, read from indexes 0 to 4 and 5
		// to 9.
		int listCount = (data.length - 1) / 5;
		mPointProductCode = new String[listCount];	// data.length - 1을 하는 이유는 마지막에 내 포인트 저장해놓으므로.
		mPointProductName = new String[listCount];	// data.length - 1을 하는 이유는 마지막에 내 포인트 저장해놓으므로.
		mPointProductCost = new String[listCount];	// data.length - 1을 하는 이유는 마지막에 내 포인트 저장해놓으므로.
		mPointProductPoint = new String[listCount];	// data.length - 1을 하는 이유는 마지막에 내 포인트 저장해놓으므로.
		mPointProductBonusPoint = new String[listCount];	// data.length - 1을 하는 이유는 마지막에 내 포인트 저장해놓으므로.	

		int nCount = 0;
		int dataCount = data.length - 1;
		for (int i=0; i<dataCount; i+=5)
		{
			mPointProductCode[nCount] = data[i];
			mPointProductName[nCount] = data[i + 1];
			mPointProductCost[nCount] = data[i + 2];
			mPointProductPoint[nCount] = data[i + 3];
			mPointProductBonusPoint[nCount] = data[i + 4];

			nCount++;
		}

		// Continuing that example, the held points come from index 10. A non-numeric value throws
		// NumberFormatException after the arrays have already been replaced.
		mMyPoint = Integer.valueOf(data[dataCount]);
	}


	/**
	 * Expects exactly 5n entries with no trailing point value. It overwrites the same arrays that
	 * setProductInfo fills, so the normal product list and the gift product list cannot be held at
	 * the same time.
	 */
	private void setGiftProductInfo(String[] data)
	{
		if (mPointProductCode != null)
		{
			mPointProductCode = null;
		}
		if (mPointProductName != null)
		{
			mPointProductName = null;
		}
		if (mPointProductCost != null)
		{
			mPointProductCost = null;
		}
		if (mPointProductPoint != null)
		{
			mPointProductPoint = null;
		}
		if (mPointProductBonusPoint != null)
		{
			mPointProductBonusPoint = null;
		}
		// For example, 10 entries give 2 products. A length that is not a multiple of 5 makes the
		// loop read past the end of the data and throw.
		int listCount = data.length / 5;
		mPointProductCode = new String[listCount];
		mPointProductName = new String[listCount];
		mPointProductCost = new String[listCount];
		mPointProductPoint = new String[listCount];
		mPointProductBonusPoint = new String[listCount];
		
		int nCount = 0;int dataCount = data.length;
		for (int i=0; i<dataCount; i+=5)
		{
			mPointProductCode[nCount] = data[i];
			mPointProductName[nCount] = data[i + 1];
			mPointProductCost[nCount] = data[i + 2];
			mPointProductPoint[nCount] = data[i + 3];
			mPointProductBonusPoint[nCount] = data[i + 4];

			nCount++;
		}
	}


	/**
	 * Returns the stored array itself, not a copy, so callers see changes made to it. The array is
	 * null until the first product-info reply, and a later reply replaces the array instead of
	 * changing it.
	 */
	public String[] getProductCode()
	{
		return mPointProductCode;
	}


	public String[] getProductName()
	{
		return mPointProductName;
	}


	public String[] getProductCost()
	{
		return mPointProductCost;
	}


	public String[] getProductPoint()
	{
		return mPointProductPoint;
	}
	

	public String[] getProductBonusPoint()
	{
		return mPointProductBonusPoint;
	}
}
