package com.bridatec.karate_tdk.billing_util;

/**
 * The outcome of a billing call: the service's response code (0 is OK; IabHelper's own errors are
 * negative) and a message that names it.
 */
public class IabResult {
	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		// The code is appended to the text, e.g. "Purchase canceled. (response: -1005)".
		this.message = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
