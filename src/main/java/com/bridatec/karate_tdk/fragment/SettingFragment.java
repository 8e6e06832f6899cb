/*
 * Binds two settings in GlobalValue.preferences to a checkbox and a radio group. Each control is
 * first set from the stored value and only then given its listener, so the first setChecked and
 * check calls do not write anything back. The two static arrays pair text sizes with button ids by
 * index.
 */
package com.bridatec.karate_tdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.activity.MainActivity;
import com.bridatec.karate_tdk.config.GlobalValue;
import com.bridatec.karate_tdk.util.MySharedPreferences;

/**
 * The settings tab: keep the screen on, and the reading text size that GlobalValue.setTypeFont
 * applies.
 */
public class SettingFragment extends Fragment {
	/**
	 * TEXT_SIZES[i] belongs to TEXT_SIZE_BUTTONS[i], so both arrays must keep the same length and
	 * order. For example, the middle button stores DEFAULT_TEXT_SIZE, 16.
	 */
	private static final int[] TEXT_SIZES = {14, MySharedPreferences.DEFAULT_TEXT_SIZE, 20};
	private static final int[] TEXT_SIZE_BUTTONS = {R.id.rdoTextSmall, R.id.rdoTextMedium, R.id.rdoTextLarge};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		// Builds the shared preferences if nothing has yet called GlobalValue.constructor.
		if (GlobalValue.preferences == null) {
			GlobalValue.constructor(getActivity());
		}
		((TextView) view.findViewById(R.id.lblTopTitle)).setText(R.string.menuSetting);

		CheckBox chkKeepScreenOn = (CheckBox) view.findViewById(R.id.chkKeepScreenOn);
		// Shows the stored value, and the next call makes MainActivity apply it once as the view
		// is made.
		chkKeepScreenOn.setChecked(GlobalValue.preferences.isScreenOn());
		((MainActivity) getActivity()).updateScreenOn();
		chkKeepScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored first, then MainActivity is asked to apply it.
				GlobalValue.preferences.setScreenOn(isChecked);
				((MainActivity) getActivity()).updateScreenOn();
			}
		});

		RadioGroup rdgTextSize = (RadioGroup) view.findViewById(R.id.rdgTextSize);
		// A stored size that is not one of the three values leaves every button unchecked.
		for (int i = 0; i < TEXT_SIZES.length; i++) {
			if (TEXT_SIZES[i] == GlobalValue.preferences.getTextSize()) {
				rdgTextSize.check(TEXT_SIZE_BUTTONS[i]);
			}
		}
		rdgTextSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked id back to its size; an id not in the table stores nothing.
				for (int i = 0; i < TEXT_SIZE_BUTTONS.length; i++) {
					if (TEXT_SIZE_BUTTONS[i] == checkedId) {
						GlobalValue.preferences.setTextSize(TEXT_SIZES[i]);
					}
				}
			}
		});
		return view;
	}
}
