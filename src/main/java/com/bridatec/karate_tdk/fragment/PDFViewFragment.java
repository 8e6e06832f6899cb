/*
 * Turns a chapter's PDF attachment into on-screen pages. getInstances packs the Chapter into the
 * arguments, and onCreateView reads it back. A worker thread then downloads the file, renders each
 * page to a Bitmap with PdfBox and posts the list to the main thread. showPages shows either the
 * failure text or one ImageView per page. The static download helper streams a URL into a file.
 */
package com.bridatec.karate_tdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.object.Chapter;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * A PDF chapter: downloads the attachment and shows its pages as images, one under the other.
 */
public class PDFViewFragment extends Fragment {
	public Chapter chapter;
	private TextView lblMessage;
	private LinearLayout llPdfPages;

	/**
	 * The Chapter goes in the arguments Bundle, which the framework keeps when it recreates the
	 * fragment; a plain field would be lost.
	 */
	public static PDFViewFragment getInstances(Chapter chapter) {
		PDFViewFragment frag = new PDFViewFragment();
		Bundle args = new Bundle();
		args.putSerializable("chapter", chapter);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pdf_view, container, false);
		chapter = (Chapter) getArguments().getSerializable("chapter");
		lblMessage = (TextView) view.findViewById(R.id.lblMessage);
		llPdfPages = (LinearLayout) view.findViewById(R.id.llPdfPages);
		// PdfBox's Android port needs its resource loader set up with a context before any
		// document is loaded.
		PDFBoxResourceLoader.init(getActivity().getApplicationContext());
		// Named by chapter id, so each chapter has one cache file, which every download
		// overwrites.
		final File file = new File(getActivity().getCacheDir(), "chapter_" + chapter.getId() + ".pdf");
		final String url = chapter.getAttachedFile();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Bitmap> pages = null;
				try {
					download(url, file);
					// Loaded only after download has written and closed the file.
					PDDocument doc = PDDocument.load(file);
					try {
						PDFRenderer renderer = new PDFRenderer(doc);
						pages = new ArrayList<Bitmap>();
						for (int i = 0; i < doc.getNumberOfPages(); i++) {
							pages.add(renderer.renderImage(i));
						}
					} finally {
						// Closes the document even when rendering a page throws.
						doc.close();
					}
				} catch (Exception e) {
					pages = null; // also when a page failed after others were rendered
				}
				final ArrayList<Bitmap> result = pages;
				// Views may only be touched on the main thread, so the result is posted to the
				// main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been removed while the thread ran; without this
						// check showPages would call getActivity() with no activity attached.
						if (isAdded()) {
							showPages(result);
						}
					}
				});
			}
		}).start();
		return view;
	}

	/**
	 * pages is null when the download or the rendering failed.
	 */
	private void showPages(ArrayList<Bitmap> pages) {
		if (pages == null) {
			lblMessage.setText(R.string.chapter_load_failed);
			return;
		}
		lblMessage.setVisibility(View.GONE);
		for (Bitmap page : pages) {
			ImageView imgPage = new ImageView(getActivity());
			imgPage.setAdjustViewBounds(true);
			imgPage.setImageBitmap(page);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Raw pixels, not dp, since LayoutParams margins are in pixels.
			params.bottomMargin = 8;
			llPdfPages.addView(imgPage, params);
		}
	}

	/**
	 * Saves the file at url to file; also used by EpubViewFragment. Runs off the main thread.
	 */
	static void download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				// read fills at most 8192 bytes and returns -1 at the end of the stream; only
				// count bytes are written, because the last read is usually short.
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			// Runs even when getInputStream throws, for example on an HTTP error status.
			connection.disconnect();
		}
	}
}
