/*
 * Builds the request parameters sent to the server, either as name-value pairs or as a string map.
 * Both factory methods create a new collection on each call and hold no shared state.
 */
package com.bridatec.karate_tdk.modelmanager;

import android.content.Context;

import com.bridatec.karate_tdk.PacketUtility;
import com.bridatec.karate_tdk.object.CommentObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ParameterFactory {

	/**
	 * Adds four pairs in a fixed order: app, device_id, registration_id and app_version. The app
	 * value is a constant, and the device id and version name come from PacketUtility.
	 */
	public static List<NameValuePair> createRegistrationIdParams(Context context, String registrationId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("app", "baptimas_class"));
		nameValuePairs.add(new BasicNameValuePair("device_id", PacketUtility.getImei(context)));
		nameValuePairs.add(new BasicNameValuePair("registration_id", registrationId));
		String appVersion = PacketUtility.getVersionName(context);
		nameValuePairs.add(new BasicNameValuePair("app_version", appVersion));
		return nameValuePairs;
	}

	/**
	 * Numeric ids and status become strings by concatenation, so chapterId 12 is sent as "12". The
	 * result is a HashMap, so callers get no key order.
	 */
	public static HashMap<String, String> addCommentParams(CommentObj comment) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", comment.getName());
		params.put("content", comment.getContent());
		params.put("chapterId", "" + comment.getChapterId());
		params.put("bookId", "" + comment.getBookId());
		params.put("status", "" + comment.getStatus());
		return params;
	}
}
