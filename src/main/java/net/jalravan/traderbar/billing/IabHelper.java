package net.jalravan.traderbar.billing;

/**
 * In-app billing through the store's billing service.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;

    private static final String[] RESPONSE_DESCS = {"OK", "User Canceled", "Unknown", "Billing Unavailable",
            "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};
    private static final String[] HELPER_DESCS = {"OK", "Remote exception during initialization",
            "Bad response received", "Purchase signature verification failed", "Send intent failed", "User cancelled",
            "Unknown purchase response", "Missing token", "Unknown error", "Subscriptions not available",
            "Invalid consumption attempt"};

    /**
     * "code:description" for a response code of the billing service (0 to 8) or of this helper
     * (-1001 and below), e.g. "3:Billing Unavailable".
     */
    public static String getResponseDesc(int code) {
        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            return code + ":" + (index < HELPER_DESCS.length ? HELPER_DESCS[index] : "Unknown IAB Helper Error");
        }
        return code + ":" + (code >= 0 && code < RESPONSE_DESCS.length ? RESPONSE_DESCS[code] : "Unknown");
    }
}
