package com.bridatec.karate_tdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

public class Utils {
	/**
	 * Sizes the image to the screen width less padding, at the ratio w:h.
	 */
	public static void calViewRatio(Activity activity, ImageView imageView, int w, int h, int padding) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = metrics.widthPixels - padding;
		params.height = params.width * h / w;
		imageView.setLayoutParams(params);
	}
}
