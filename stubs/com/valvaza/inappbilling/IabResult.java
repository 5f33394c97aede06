package com.valvaza.inappbilling;

/**
 * Part of the in-app billing stand-in (see IabHelper): the outcome of a billing call, a response
 * code (0 is success) and a message.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
