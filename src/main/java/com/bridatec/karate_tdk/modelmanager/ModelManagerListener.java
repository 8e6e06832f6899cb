/*
 * Callback receiving either a request's result object or its Volley error.
 */
package com.bridatec.karate_tdk.modelmanager;

import com.android.volley.VolleyError;

public interface ModelManagerListener {
	public void onSuccess(Object object);

	public void onError(VolleyError error);
}
