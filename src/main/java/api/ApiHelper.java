package api;

import android.app.Activity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import app.prefs.ApiUrls;

import auth.AuthParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guest login of the shop ("token"): by Google id, or by phone number (an empty code asks for a
 * code, a filled one checks it). Every reply goes to the callback; a failed request goes to
 * ApiErrorHandler.
 */
public class ApiHelper {
    public interface Callback {
        void onResponse(JSONObject json) throws JSONException;
    }

    private final Activity activity;

    public ApiHelper(Activity activity) {
        this.activity = activity;
    }

    public void login(String using, String id, String phone, String code, Callback callback) {
        AndroidNetworking.post(ApiUrls.getInstance().getTokenUrl())
                .addBodyParameter(new AuthParams(activity).build("token"))
                .addBodyParameter("using", using)
                .addBodyParameter("id", id)
                .addBodyParameter("phone", phone)
                .addBodyParameter("code", code)
                .doNotCacheResponse()
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            callback.onResponse(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        ApiErrorHandler.handle(activity, error);
                    }
                });
    }
}
