/*
 * A small stand-in for the org.mcsoxford.rss library (not served by any registry), written for
 * this app. It only has the members the app calls.
 */
package org.mcsoxford.rss;

/**
 * Thrown when a feed cannot be fetched or parsed.
 */
public class RSSReaderException extends Exception {

    private static final long serialVersionUID = 1L;

    public RSSReaderException(String message) {
        super(message);
    }

    public RSSReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
