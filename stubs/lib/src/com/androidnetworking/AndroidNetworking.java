// Small stand-in for the Fast-Android-Networking library (not served by the registry), written for this app:
// POST/GET over HttpURLConnection, JSON replies delivered on the main thread.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static void initialize(Context context) {
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    /** Drops every pending request: its listener is not called. */
    public static void cancelAll() {
        ANRequest.cancelAll();
    }
}
