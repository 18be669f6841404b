/*
 * Invites others to install the app through either an SMS composer or a KakaoTalk link.
 * requestSmsRecommend() opens the SMS app with recommend text plus the https store address, unless
 * the serviceability check reports a Wi-Fi-only phone, in which case it only shows a toast.
 * requestKakaoRecommend() passes a market URL, shorter text, the package version and one Android
 * metadata entry to KakaoLink, or shows a toast when the link reports it is unavailable. Both use
 * the Context given to the constructor.
 */
package com.raldero.guardwatcherguardian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class RecommendManager {

	private Context mContext;

	private static final String APP_NAME = "식구네";
	
	private static final String MARKET_URL = "market://play.google.com/store/apps/details?id=com.raldero.guardwatcherguardian";
	private static final String MARKET_DOWNLOAD_URL = "market://details?id=com.raldero.guardwatcherguardian";
	
	private static final String HTTPS_URL = "https://play.google.com/store/apps/details?id=com.raldero.guardwatcherguardian";
	
	private static final String KAKAO_ENCODING = "UTF-8";

	public RecommendManager(Context context) {
		super();
		mContext = context;
	}

	public void requestSmsRecommend() {

		CheckServiceableUtil checkUtil = new CheckServiceableUtil(mContext);
		
		Log.e("dev", "requestSmsRecommend()::: 0.~~~~~~ :::: ");

		if (checkUtil.isWifiPhone() == false) {
			Log.e("dev", "requestSmsRecommend()::: 1.isWifiPhone() == false");
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// A VIEW intent on a bare "smsto:" URI opens an SMS composer with the body filled in
			// and the recipient left for the user to pick.
			intent.setData(Uri.parse("smsto:"));
			intent.putExtra("sms_body", SmsRecommendMessage());
			mContext.startActivity(intent);
		} else {
			Log.e("dev", "requestSmsRecommend()::: 2.isWifiPhone() == true");
			Toast.makeText(mContext, R.string.not_use_wifi_only,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void requestKakaoRecommend() {
		ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();

		// One map describes the Android phone target, with installurl pointing to the market
		// details page and executeurl holding the kakaoLinkGW scheme link.
		Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);

		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		
		metaInfoAndroid.put("installurl", MARKET_DOWNLOAD_URL);
		
		metaInfoAndroid.put("executeurl", "kakaoLinkGW://startGuardian");

		metaInfoArray.add(metaInfoAndroid);

		KakaoLink kakaoLink = KakaoLink.getLink(mContext.getApplicationContext());

		if (!kakaoLink.isAvailableIntent()) {

			// 카카오톡을 설치하세요.

			Toast.makeText(mContext, R.string.fail_recommend_kakaotalk,
					Toast.LENGTH_SHORT).show();

		} else {

			try {
				PackageInfo packageInfo;
				// Only versionName is read from this package's info, and it is passed below as the
				// app version.
				packageInfo = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0);

				// mContext is cast to Activity here, so a non-Activity context throws
				// ClassCastException, which the empty catch absorbs without any toast.
				kakaoLink.openKakaoAppLink(
						(Activity) mContext, 
						MARKET_URL,
						KakaoRecommendMessage(),
						mContext.getPackageName(), 
						packageInfo.versionName,
						mContext.getResources().getString(R.string.app_name), 
						KAKAO_ENCODING, 
						metaInfoArray);
			} catch (Exception e) {
			}
		}
	}

	private String SmsRecommendMessage() {
		SharedPreferences mPreferences = mContext.getSharedPreferences(
				"GuardianPrefs", Activity.MODE_PRIVATE);
		String account_userName = mPreferences
				.getString("myname", "");
		String account_email = mPreferences.getString(
				"account_email", "");

		// The result is the recommend string followed directly by "[URL : ", HTTPS_URL and "]",
		// with no space in between.
		String total_txt = mContext.getResources().getString(
				R.string.txt_recommend_family_help)
				+ "[URL : " + HTTPS_URL + "]";
		return total_txt;
	}

	private String KakaoRecommendMessage() {
		SharedPreferences mPreferences = mContext.getSharedPreferences(
				"GuardianPrefs", Activity.MODE_PRIVATE);
		String account_userName = mPreferences
				.getString("myname", "");
		String account_email = mPreferences.getString(
				"account_email", "");

		// Unlike the SMS text, this carries no URL, because the store address goes to
		// openKakaoAppLink separately as MARKET_URL.
		String total_txt = mContext.getResources().getString(
				R.string.txt_recommend_family_help);
		return total_txt;
	}
}
