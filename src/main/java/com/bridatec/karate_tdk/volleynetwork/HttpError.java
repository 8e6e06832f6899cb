/*
 * Callback interface that hands a VolleyError from the Volley library to its implementer.
 */
package com.bridatec.karate_tdk.volleynetwork;

import com.android.volley.VolleyError;

public interface HttpError {
    public abstract void onHttpError(VolleyError volleyError);
}
