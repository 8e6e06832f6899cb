/*
 * Defines three consecutive activity request codes, 10001 to 10003, each one more than the last.
 */
package com.bridatec.karate_tdk.config;

public class ActivityRequestCodes {
    public static final int REQUEST_TO_BILLING = 10001;
    public static final int REQUEST_TO_STORE_BACK = REQUEST_TO_BILLING + 1;
    public static final int REQUEST_TO_STORE = REQUEST_TO_STORE_BACK + 1;

}
