// Small stand-in for the budiyev code-scanner library (DecodeCallback), written for this app.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

/**
 * Told about each code the scanner decodes, on the thread that decoded it.
 */
public interface DecodeCallback {
    void onDecoded(Result result);
}
