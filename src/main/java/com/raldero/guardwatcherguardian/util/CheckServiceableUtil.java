/*
 * Decides whether the device can currently reach the network and remembers why not. isServiceable
 * runs its checks in a fixed order: connectivity, airplane mode, unknown network type, then absent
 * SIM. It stops at the first failure and records its code through setServiceFailreason, and
 * getServiceFailReason turns the recorded code into a user-facing string. The reason is written
 * only on failure, so read it after isServiceable returns false. The other public checks read
 * telephony state or a stored phone type without touching the reason.
 */
package com.raldero.guardwatcherguardian.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.raldero.guardwatcherguardian.R;

public class CheckServiceableUtil {
	
	public static final int WIFI_ONLY = 0;
	public static final int OFFLINE_NETWORK = 1;
	public static final int NETWORK_ROAMING = 2;
	public static final int NETWORK_UNKNOWN = 3;
	public static final int SIM_STATE_ABSENT = 4;
	public static final int AIRPLANE_MODE = 5;	
	
	/**
	 * -1 means no failure has been recorded; makeServiceFailReasonText sends it to the default
	 * branch.
	 */
	private int mServiceFailReason = -1;
	private Context mContext;
	
	public CheckServiceableUtil(Context context){
		mContext = context;
	}
	
	public boolean isServiceable(){ // 네트워크 설정, Airplane_mode, 네트워크 타입, SIM 상태
		TelephonyManager tManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager conManager =
			    (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		boolean is3g = false;
		boolean isWifi = false;
		boolean result = true;
		
		if(mobileInfo != null){
			is3g = mobileInfo.isConnected();
		}
		
		if(wifiInfo != null){
			isWifi = wifiInfo.isConnected();
		}
		
		// 네트워크 설정
		if(!((is3g) || (isWifi))){
			setServiceFailreason(OFFLINE_NETWORK);
			result = false;
		}		
		Log.e("CheckServiceableUtil", "isServiceable()::: is3g="+is3g +",,,isWifi="+ isWifi+",,,result="+result);
		// Each later check runs only while result is still true, so within one call the recorded
		// reason belongs to the first failing check.
		if(result == true){
			// 에어플레인 모드 설정
			if(isAirplaneModeOn()){
				setServiceFailreason(AIRPLANE_MODE);
				result = false;						
			}		
		}
		
		if(result == true){
			// NETWORK_TYPE_UNKNOWN 설정			
			if(tManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN){
				if (isWifi == false){
					setServiceFailreason(NETWORK_UNKNOWN);
					result = false;
					Log.e("CheckServiceableUtil", "NETWORK_TYPE_UNKNOWN...tManager.getNetworkType() = "+tManager.getNetworkType());
				}
				
			}
						
		}		
		
		if(result == true){
			// SIM_STATE_ABSENT 설정
			if(tManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
				if (isWifi == false){
					setServiceFailreason(SIM_STATE_ABSENT);
					result = false;		
					Log.e("CheckServiceableUtil", "SIM_STATE_ABSENT...tManager.getSimState() = "+tManager.getSimState());
				}
				
			}
			
		}		
		
		return result;
	}
	
	public boolean isTelephonyServiceable(){ 
		boolean result = true;
		TelephonyManager tManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike isServiceable, Wi-Fi is not considered here: a missing SIM or an unknown network
		// type alone makes the result false.
		result = !(tManager.getSimState()==TelephonyManager.SIM_STATE_ABSENT || tManager.getNetworkType()==TelephonyManager.NETWORK_TYPE_UNKNOWN);
		Log.e("CheckServiceableUtil", "isTelephony(1)::: result = "+result+", SimState() = "+tManager.getSimState()+", NetworkType() = "+tManager.getNetworkType()+", NetworkOperatorName() = "+tManager.getNetworkOperatorName());
		return result;
	}
	
	public boolean isWifiPhone(){
		boolean result = true;
		
		SharedPreferences Ev_Prefs = mContext.getSharedPreferences("GuardianPrefs",Context.MODE_PRIVATE);
		// Any stored value other than "Wifi_Phone" returns false, including the default
		// "Normal_Phone" used when the key is absent.
		String Phone_type = Ev_Prefs.getString("phone_type", "Normal_Phone");
		
		
		if(Phone_type.equals("Wifi_Phone"))
			result = true;
		else
			result = false;
			
		Log.e("CheckServiceableUtil", "isWifiPhone()::: Phone_type = "+Phone_type);
		
		return result;
		
	}
	
	
	private void setServiceFailreason(int reason){
		if(mServiceFailReason != -1){
			mServiceFailReason = -1;
		}
		mServiceFailReason = reason;
	}
	
	private String makeServiceFailReasonText(int reason){
		StringBuilder sb = new StringBuilder();
		if(mContext == null){
			sb.append("Unknown error");
			return sb.toString();
		}
			
		// OFFLINE_NETWORK, NETWORK_UNKNOWN and any unlisted code, including -1, all give the
		// no-network text.
		switch(reason){
			case OFFLINE_NETWORK:
				sb.append(mContext.getResources().getString(R.string.nonetwork));
				break;
			case NETWORK_UNKNOWN:
				sb.append(mContext.getResources().getString(R.string.nonetwork));
				break;				
			case SIM_STATE_ABSENT:
				sb.append(mContext.getResources().getString(R.string.no_usim));
				break;
			case AIRPLANE_MODE:
				sb.append(mContext.getResources().getString(R.string.txt_check_airplane_mode));
				break;
			case WIFI_ONLY:
				sb.append("알수 없는 상태입니다.");
				break;
			default:sb.append(mContext.getResources().getString(R.string.nonetwork));
						break;
													
		}
		
		return sb.toString();
	}
	
	private boolean isAirplaneModeOn(){
		// Reads the system airplane-mode setting with 0 as the default, so a missing setting
		// counts as off.
		return Settings.System.getInt(mContext.getContentResolver(), 
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	public String getServiceFailReason(){
		return makeServiceFailReasonText(mServiceFailReason);
	}
}
