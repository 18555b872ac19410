package net.jalravan.traderbar.billing;

/**
 * Exception thrown when something went wrong with in-app
 * billing. An IabException has an associated IabResult (an error).
 * To get the IAB result that generated this exception, use
 * {@link #getResult()}.
 */
public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		// This is the same as passing a null cause.
		this(r, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(IabResult r, Exception cause) {
		// The exception message is the result's message, which already carries the response
		// description.
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IAB result (error) that this exception signals. */
	public IabResult getResult() {
		return mResult;
	}
}
