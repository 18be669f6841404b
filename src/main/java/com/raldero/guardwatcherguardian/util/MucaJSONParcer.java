/*
 * Wraps jsonString in brackets and parses it as a JSON array, storing each element's "name" in
 * resultStr, so the last one wins; on JSONException, resultStr keeps its earlier value.
 */
package com.raldero.guardwatcherguardian.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MucaJSONParcer {
	public String resultStr;

	public void jsonParser(String jsonString) {
		String jResult = String.format("[%s]",jsonString);

		JSONArray jArr;
		try {
			jArr = new JSONArray(jResult);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jObj = jArr.getJSONObject(i);
				resultStr = jObj.getString("name");
			}
		} catch (JSONException e) {
			e.toString();
		}
	}
}
