/*
 * Collects a name, email, subject and message, checks them in order and sends them to the server
 * as feedback. Validation stops at the first failing field and shows a toast naming it. A
 * successful send shows an alert and clears the form, while a failure response keeps the entered
 * text. The form is also cleared whenever the fragment is hidden.
 */
package com.bridatec.karate_tdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.modelmanager.ErrorNetworkHandler;
import com.bridatec.karate_tdk.modelmanager.ModelManager;
import com.bridatec.karate_tdk.modelmanager.ModelManagerListener;
import com.bridatec.karate_tdk.modelmanager.ParserUtility;
import com.bridatec.karate_tdk.util.DialogUtility;
import com.bridatec.karate_tdk.util.StringUtility;

@SuppressLint("NewApi")
public class FeedbackFragment extends Fragment implements View.OnClickListener {

	private TextView btnSendFeedback;
	private EditText txtName, txtEmail, txtSubject, txtContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback, container,
				false);
		initUI(view);
		initControl();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called when a fragment transaction hides or shows this fragment; clearing on hide means
	 * reopening the screen starts with an empty form.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden == true) {
			clearForm();
		}
	}

	private void clearForm() {
		txtName.setText("");
		txtEmail.setText("");
		txtSubject.setText("");
		txtContent.setText("");
	}

	private void initUI(View view) {
		btnSendFeedback = (TextView) view.findViewById(R.id.btnSendFeedBack);
		txtName = (EditText) view.findViewById(R.id.txtName);
		txtEmail = (EditText) view.findViewById(R.id.txtEmail);
		txtSubject = (EditText) view.findViewById(R.id.txtSubject);
		txtContent = (EditText) view.findViewById(R.id.txtContent);
	}

	private void initControl() {
		btnSendFeedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSendFeedback) {
			sendFeedback();
		}
	}

	/**
	 * Fields are read as typed, without trimming; whether blank-only input counts as empty is
	 * decided by StringUtility.isEmpty.
	 */
	private void sendFeedback() {
		String name = txtName.getText().toString();
		String email = txtEmail.getText().toString();
		String subject = txtSubject.getText().toString();
		String content = txtContent.getText().toString();

		// Checks run in this order: name, email present, email format, subject, content. For
		// example, a filled name with an empty email shows only the email-empty message and sends
		// nothing.
		if (StringUtility.isEmpty(name)) {
			Toast.makeText(getActivity(), R.string.message_name_empty,
					Toast.LENGTH_LONG).show();
		} else if (StringUtility.isEmpty(email)) {
			Toast.makeText(getActivity(), R.string.message_email_empty,
					Toast.LENGTH_LONG).show();
		} else if (!StringUtility.isEmailValid(email)) {
			Toast.makeText(getActivity(), R.string.message_email_wrong_format,
					Toast.LENGTH_LONG).show();
		} else if (StringUtility.isEmpty(subject)) {
			Toast.makeText(getActivity(), R.string.message_subject_empty,
					Toast.LENGTH_LONG).show();
		} else if (StringUtility.isEmpty(content)) {
			Toast.makeText(getActivity(), R.string.message_content_empty,
					Toast.LENGTH_LONG).show();
		} else {
			// Reached only once all five checks pass.
			ModelManager.sendFeedback(getActivity(), name, email, subject,
					content, true, new ModelManagerListener() {

						@Override
						public void onError(VolleyError error) {
							// Network failures are handed to ErrorNetworkHandler, and the form
							// keeps its text.
							ErrorNetworkHandler.processError(getActivity(),
									error);
						}

						@Override
						public void onSuccess(Object object) {
							// ParserUtility.isSuccessStatus judges the response. Any other reply
							// shows the error alert and leaves the fields filled so the user can
							// retry.
							if (ParserUtility.isSuccessStatus(object
									.toString())) {
								DialogUtility.alert(getActivity(),
										R.string.menuFeedback,
										R.string.message_send_feedback_successfully);
								clearForm();
							} else {
								DialogUtility
										.alert(getActivity(),
												R.string.message_error_send_feedback);
							}
						}
					});
		}
	}
}
