package com.lanrilix.android.base64;

import java.io.IOException;

/**
 * Exception thrown when encoded data cannot be interpreted, either because
 * the data stream is corrupted or the wrong decoder is being used for the
 * encoded data.
 */

public class CEFormatException extends IOException {

	/**
     * Creates a new format exception that includes the description
     * string.
     */
    public CEFormatException(String message) {
        // Keeps the description as the IOException message, so getMessage() returns it.
        super(message);
    }
}
