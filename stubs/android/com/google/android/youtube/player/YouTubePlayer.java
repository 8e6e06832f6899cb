// Stands in for the YouTube Android Player API's player interface (com.google.android.youtube.player).
package com.google.android.youtube.player;

public interface YouTubePlayer {

	/**
	 * The real interface declares many more player methods.
	 */
	void cueVideo(String videoId);

	/** What can initialise a player (the player fragment). */
	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}
}
