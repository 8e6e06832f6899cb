// Stands in for the YouTube Android Player API's initialisation results (com.google.android.youtube.player).
package com.google.android.youtube.player;

/**
 * The real enum has more values, such as NETWORK_ERROR.
 */
public enum YouTubeInitializationResult {
	SUCCESS,
	DEVELOPER_KEY_INVALID,
	SERVICE_MISSING
}
