package com.bridatec.karate_tdk.activity;

/**
 * Static container class for holding a reference to your YouTube Developer Key.
 */
public class DeveloperKey {

    /**
     * Placeholder value. Player initialization reports failure until a real key is set.
     */
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

}
