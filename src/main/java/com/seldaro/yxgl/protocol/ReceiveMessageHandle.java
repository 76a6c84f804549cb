/*
 * Parses JSON replies from a third-party service. For the geocode action it posts the city name to
 * AppEngine's main handler instead of returning a result.
 */
package com.seldaro.yxgl.protocol;

import android.os.Handler;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.engine.MainHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <data>处理 json 格式的回包（第三方接口）</data>
 * 
 * <type>ReceiveMessageHandle</type>
 */
public class ReceiveMessageHandle {

	/**
	 * Runs on the task's worker thread. A reply that is not a JSON object throws, and the task
	 * then sends MSG_PARSE_MSG_ERROR to the main handler.
	 */
	public void parseMsg(JSONTokener jsonParser, int action) throws JSONException {
		JSONObject json = (JSONObject) jsonParser.nextValue();
		// Replies to any other action are parsed as an object and then ignored.
		if (action == AppEngine.ACTION_GET_GEO_INFO) {
			parseGeoInfo(json);
		}
	}

	/**
	 * Google geocode reply: the locality of the first result goes to the main handler as
	 * MSG_UPDATE_CITY with the city name in obj. No locality sends nothing.
	 */
	private void parseGeoInfo(JSONObject json) throws JSONException {
		// optJSONArray returns null when results is missing, so an empty reply sends nothing
		// instead of throwing.
		JSONArray results = json.optJSONArray("results");
		if (results == null || results.length() == 0) {
			return;
		}
		// Only the first result is scanned. A first result without address_components, or a
		// component without types, throws JSONException.
		JSONArray components = results.getJSONObject(0).getJSONArray("address_components");
		for (int i = 0; i < components.length(); i++) {
			JSONObject component = components.getJSONObject(i);
			JSONArray types = component.getJSONArray("types");
			for (int j = 0; j < types.length(); j++) {
				// Stops at the first component whose types include locality, for example
				// ["locality","political"], and sends its long_name.
				if ("locality".equals(types.getString(j))) {
					Handler handler = AppEngine.getInstance().getMainHandler();
					handler.obtainMessage(MainHandler.MSG_UPDATE_CITY, component.getString("long_name")).sendToTarget();
					return;
				}
			}
		}
	}
}
