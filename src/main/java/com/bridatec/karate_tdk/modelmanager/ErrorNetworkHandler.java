/*
 * Chooses one of four string resources by the Volley error's class, checked in order: no
 * connection, timeout, server, then a general network message.
 */
package com.bridatec.karate_tdk.modelmanager;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bridatec.karate_tdk.R;

/**
 * Tells the user in a toast why a request failed.
 */
public class ErrorNetworkHandler {
	public static void processError(Context context, VolleyError error) {
		// A null context shows nothing and throws nothing.
		if (context == null) {
			return;
		}
		int message;
		// instanceof is false for null, so a null error gets the general message.
		if (error instanceof NoConnectionError) {
			message = R.string.error_no_connection;
		} else if (error instanceof TimeoutError) {
			message = R.string.error_timeout;
		} else if (error instanceof ServerError) {
			message = R.string.error_server;
		} else {
			message = R.string.error_network;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
