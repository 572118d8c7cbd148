/*
 * Each call returns a new map with two entries: cmd holding the given action, and token_session
 * holding guest.getToken(), which is asked on every call rather than stored. forModule, forAction,
 * setAction and getParams all return exactly what build returns.
 */
package auth;

import android.content.Context;

import app.prefs.GuestPrefs;

import java.util.HashMap;

/**
 * Builds the auth parameters of a shop request: the action name plus the guest session token
 * from GuestPrefs.
 */
public class AuthParams {
    private final GuestPrefs guest;

    public AuthParams(Context context) {
        this.guest = GuestPrefs.getInstance();
    }

    public HashMap<String, String> build(String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cmd", action);
        params.put("token_session", guest.getToken());
        return params;
    }

    public HashMap<String, String> forModule(String action) {
        return build(action);
    }

    public HashMap<String, String> forAction(String action) {
        return build(action);
    }

    public HashMap<String, String> setAction(String action) {
        return build(action);
    }

    public HashMap<String, String> getParams(String action) {
        return build(action);
    }
}
