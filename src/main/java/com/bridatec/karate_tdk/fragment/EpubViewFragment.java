/*
 * Shows one EPUB chapter in a WebView. getInstances stores the Chapter in the arguments, and
 * onCreateView reads it back. A worker thread then fetches the attachment into a cache file named
 * after the chapter id, parses it with epub4j and joins the bytes of every spine resource, decoded
 * as UTF-8, into one HTML string. The result is posted to the main looper and shown only if the
 * fragment is still attached.
 */
package com.bridatec.karate_tdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.object.Chapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import io.documentnode.epub4j.domain.Spine;
import io.documentnode.epub4j.epub.EpubReader;

/**
 * An EPUB chapter: downloads the attachment and shows its spine, in reading order, as one page.
 */
public class EpubViewFragment extends Fragment {
	public Chapter chapter;
	private TextView lblMessage;
	private WebView webEpub;

	public static EpubViewFragment getInstances(Chapter chapter) {
		EpubViewFragment frag = new EpubViewFragment();
		Bundle args = new Bundle();
		// Kept in the arguments so the chapter survives the fragment being recreated.
		args.putSerializable("chapter", chapter);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_epub_view, container, false);
		chapter = (Chapter) getArguments().getSerializable("chapter");
		lblMessage = (TextView) view.findViewById(R.id.lblMessage);
		webEpub = (WebView) view.findViewById(R.id.webEpub);
		// One cache file per chapter id, for example chapter_12.epub for id 12, so a later open of
		// that chapter writes to the same path.
		final File file = new File(getActivity().getCacheDir(), "chapter_" + chapter.getId() + ".epub");
		final String url = chapter.getAttachedFile();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String html = null;
				try {
					// The file is read only after this call returns; an exception here or in
					// parsing leaves html null.
					PDFViewFragment.download(url, file);
					InputStream in = new FileInputStream(file);
					try {
						Spine spine = new EpubReader().readEpub(in).getSpine();
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < spine.size(); i++) {
							// Resources are joined in spine order with no separator, so the html
							// and body tags of each document appear back to back.
							builder.append(new String(spine.getResource(i).getData(), "UTF-8"));
						}
						html = builder.toString();
					} finally {
						in.close();
					}
				} catch (Exception e) {
					// html stays null: the failure message is shown
				}
				final String result = html;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A fragment detached while the thread ran has no views to update, so the
						// result is dropped.
						if (isAdded()) {
							showHtml(result);
						}
					}
				});
			}
		}).start();
		return view;
	}

	/**
	 * html is null when the download or the reading failed.
	 */
	private void showHtml(String html) {
		if (html == null) {
			lblMessage.setText(R.string.chapter_load_failed);
			return;
		}
		lblMessage.setVisibility(View.GONE);
		webEpub.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}
}
