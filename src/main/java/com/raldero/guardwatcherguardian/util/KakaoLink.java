package com.raldero.guardwatcherguardian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends an app link through KakaoTalk with the kakaolink:// scheme (link API 2.0): the message,
 * the link url, this app's id/version/name and the per-OS meta info (install and execute urls)
 * go as query parameters of kakaolink://sendurl. isAvailableIntent() tells whether an installed
 * app handles that scheme; when none does, the caller takes its own path (RecommendManager
 * shows fail_recommend_kakaotalk).
 */
public class KakaoLink {

	private static final String TAG = "KakaoLink";
	private static final String KAKAO_LINK_URL = "kakaolink://sendurl";
	private static final String API_VERSION = "2.0";

	private static KakaoLink mLink = null;
	private Context mContext;

	private KakaoLink(Context context) {
		mContext = context;
	}

	public static KakaoLink getLink(Context context) {
		if (mLink == null)
			mLink = new KakaoLink(context);
		else
			mLink.mContext = context;
		return mLink;
	}

	/**
	 * True when some installed app handles a kakaolink:// send intent.
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(KAKAO_LINK_URL));
		List<?> list = mContext.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && list.size() > 0;
	}

	/**
	 * Opens KakaoTalk with an app link. metaInfoArray holds one map per platform (os, devicetype,
	 * installurl, executeurl).
	 */
	public void openKakaoAppLink(Activity activity, String url, String message, String appId,
			String appVer, String appName, String encoding,
			ArrayList<Map<String, String>> metaInfoArray) {
		JSONObject metaInfo = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (Map<String, String> item : metaInfoArray) {
				JSONObject obj = new JSONObject();
				for (Map.Entry<String, String> entry : item.entrySet())
					obj.put(entry.getKey(), entry.getValue());
				array.put(obj);
			}
			metaInfo.put("metainfo", array);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		StringBuilder link = new StringBuilder(KAKAO_LINK_URL);
		link.append("?msg=").append(encode(message, encoding));
		link.append("&url=").append(encode(url, encoding));
		link.append("&appid=").append(encode(appId, encoding));
		link.append("&appver=").append(encode(appVer, encoding));
		link.append("&appname=").append(encode(appName, encoding));
		link.append("&apiver=").append(API_VERSION);
		link.append("&type=app");
		link.append("&metainfo=").append(encode(metaInfo.toString(), encoding));

		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(link.toString()));
		activity.startActivity(intent);
	}

	private static String encode(String value, String encoding) {
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, encoding);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
