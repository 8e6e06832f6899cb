/*
 * Holds two intent extra keys and their integer values; both keys reuse 1 and 2, so a value only
 * has meaning together with its key.
 */
package com.bridatec.karate_tdk.config;

public class ActivityRequestExtras {

    public static final String EXTRA_REQUEST_TO_STORE_TYPE_REDIRECT = "redirect_type";
    public static final String EXTRA_REQUEST_TO_STORE_TYPE_STORE = "content_type";
    public static final int EXTRA_VAL_REQUEST_TO_STORE_TYPE_REDIRECT_BACK = 1;
    public static final int EXTRA_VAL_REQUEST_TO_STORE_TYPE_REDIRECT = 2;    
    public static final int EXTRA_VAL_REQUEST_TO_STORE_TYPE_STORE_LATER = 1;
    public static final int EXTRA_VAL_REQUEST_TO_STORE_TYPE_STORE = 2;
}
