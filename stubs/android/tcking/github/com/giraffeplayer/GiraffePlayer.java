// Stands in for GiraffePlayer (tcking.github.com.giraffeplayer), a video player: plays the address
// in a plain VideoView inside the activity's app_video_box.
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

public class GiraffePlayer {

	private final VideoView videoView;

	public GiraffePlayer(Activity activity) {
		int boxId = activity.getResources().getIdentifier("app_video_box", "id", activity.getPackageName());
		ViewGroup box = (ViewGroup) activity.findViewById(boxId);
		// A player made again for the same box reuses its video view.
		VideoView found = null;
		for (int i = 0; i < box.getChildCount() && found == null; i++) {
			if (box.getChildAt(i) instanceof VideoView) found = (VideoView) box.getChildAt(i);
		}
		if (found == null) {
			found = new VideoView(activity);
			box.addView(found, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		videoView = found;
	}

	public void play(String url) {
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	public void stop() {
		videoView.stopPlayback();
	}

	/** Releases the player when its activity is destroyed. */
	public void onDestroy() {
		videoView.stopPlayback();
	}
}
