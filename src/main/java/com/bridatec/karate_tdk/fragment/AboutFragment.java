/*
 * Shows the About screen. It inflates the layout, sets the title, and wires four text links. Each
 * link opens a URL from string resources in whatever app handles ACTION_VIEW. onCreateView calls
 * initUI before initControl because the listeners are attached to views that initUI looks up.
 */
package com.bridatec.karate_tdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;

@SuppressLint("NewApi")
public class AboutFragment extends Fragment implements View.OnClickListener {
    private TextView lblTitle;
    private ImageView btnTopMenu;
    /**
     * Host activity, captured when the view is created.
     */
    private Activity self;
    private TextView lblLinkHome1, lblLinkHome2, lblLinkHome3, linkSubscribe;


    /**
     * Inflates with attachToRoot false, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        self = getActivity();
        initUI(view);
        initControl();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initUI(View view) {
        lblTitle = (TextView) view.findViewById(R.id.lblTopTitle);
        // getResources needs the fragment to be attached to its host, which is the case during
        // onCreateView.
        lblTitle.setText(getResources().getString(R.string.menuAbout));
        btnTopMenu = (ImageView) view.findViewById(R.id.btnTopLeft);
        linkSubscribe = (TextView) view.findViewById(R.id.linkSubscribe);
        lblLinkHome1 = (TextView) view.findViewById(R.id.lblLinkHome1);
        lblLinkHome2 = (TextView) view.findViewById(R.id.lblLinkHome2);
        lblLinkHome3 = (TextView) view.findViewById(R.id.lblLinkHome3);
    }


    private void initControl() {
        btnTopMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        linkSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscribe link opens the URL stored in about_content1. Uri.parse does not
                // check the text, and startActivity throws ActivityNotFoundException if no
                // installed app can handle the intent.
                Uri uri = Uri.parse(getResources().getString(R.string.about_content1));
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
        lblLinkHome1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each home link opens its own resource: lblLinkHome1 opens about_link1, and links
                // 2 and 3 open about_link2 and about_link3 in the same way.
                Uri uri = Uri.parse(getResources().getString(R.string.about_link1));
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
        lblLinkHome2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getResources().getString(R.string.about_link2));
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
        lblLinkHome3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getResources().getString(R.string.about_link3));
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

}
