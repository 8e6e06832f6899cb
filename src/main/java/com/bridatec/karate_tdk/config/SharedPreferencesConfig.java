/*
 * Names the shared preferences file, the key for the subscription flag, and two subscription
 * product identifiers.
 */
package com.bridatec.karate_tdk.config;

public class SharedPreferencesConfig {

    public final static String SHARED_PREFERENCES = "CoursesKarateTKD";
    public final static String isSubscribed = "is_subscribed";
    public static final String SUBSCRIPTION_SKU_1M = "monthly_1999";
    public static final String SUBSCRIPTION_SKU_7_DAYS = "seven_days_free_trial_1999";

}
