package net.jalravan.traderbar.billing;

/**
 * Represents the result of an in-app billing operation. A result
 * is composed of a response code (an integer) and possibly a message (String).
 * You can get those by calling {@link #getResponse()} and {@link #getMessage()}.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// A null or blank message falls back to the response description alone. Otherwise the
		// description is appended, e.g. "X" becomes "X (response: <description>)".
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		} else {
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}
	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	/**
	 * Only response code 0 counts as success.
	 */
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }
	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
