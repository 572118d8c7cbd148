package app.net;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Posts the params as form fields to the main API and hands the JSON reply to the callback.
 * It sends through the same client as the shop requests, so AndroidNetworking.cancelAll() drops both.
 */
public class RequestSender {

    public interface ResponseCallback {
        void onSuccess(JSONObject json);

        void onFailure(String message);
    }

    private static ANRequest build(String url, HashMap<String, String> params) {
        return AndroidNetworking.post(url).addBodyParameter(params).doNotCacheResponse().build();
    }

    /** The callback runs on the main thread. */
    public void requestAsync(Context context, String url, HashMap<String, String> params, final ResponseCallback callback) {
        build(url, params).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(ANError anError) {
                callback.onFailure(message(anError));
            }
        });
    }

    /** Blocks; the callback runs on the calling thread before this returns. */
    public void requestSync(Context context, String url, HashMap<String, String> params, ResponseCallback callback) {
        ANResponse<JSONObject> response = build(url, params).executeForJSONObject();
        if (response.isSuccess()) {
            callback.onSuccess(response.getResult());
        } else {
            callback.onFailure(message(response.getError()));
        }
    }

    private static String message(ANError error) {
        return error.getErrorCode() == 0 ? "Tidak dapat terhubung ke server" : "Server error " + error.getErrorCode();
    }
}
