// Stands in for the YouTube Android Player API's player fragment (com.google.android.youtube.player):
// there is no player service here, so it shows a black box and initialisation reports failure.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

	/** The key an app ships with until a real one is set. */
	private static final String PLACEHOLDER_KEY = "YOUR_YOUTUBE_API_KEY";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setBackgroundColor(Color.BLACK);
		return view;
	}

	/** Answers the listener later on the main thread. */
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		// Only the placeholder key counts as invalid; the real service checks every key.
		final YouTubeInitializationResult result = PLACEHOLDER_KEY.equals(developerKey)
				? YouTubeInitializationResult.DEVELOPER_KEY_INVALID : YouTubeInitializationResult.SERVICE_MISSING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitializationFailure(YouTubePlayerFragment.this, result);
			}
		});
	}
}
