package com.lanrilix.android.base64;

import java.io.IOException;

/**
 * Indicates that the last byte had been read from the stream and there
 * are no more bytes available.
 */
public class CEStreamExhausted extends IOException {
}
