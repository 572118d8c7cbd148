/*
 * Keeps a login that is still pending in its own preference file, "session", through
 * PreferenceStore's string and boolean helpers; init must run before getInstance returns anything
 * but null.
 */
package app.data;

import android.content.Context;
import android.text.TextUtils;

/** A login that waits for its verification code: the credentials and the server's sms-token info. */
public class SessionStore extends PreferenceStore {
    private static SessionStore instance;

    private SessionStore(Context context) {
        super(context, "session");
    }

    public static void init(Context context) {
        instance = new SessionStore(context);
    }

    public static SessionStore getInstance() {
        return instance;
    }

    /**
     * A login counts as waiting for as long as a user name is stored, so an empty or absent user
     * reads as not waiting.
     */
    public boolean isWaitingVerification() {
        return !TextUtils.isEmpty(getUser());
    }

    public String getUser() { return getString("user"); }
    public void setUser(String user) { putString("user", user); }
    public String getPassword() { return getString("password"); }
    public void setPassword(String password) { putString("password", password); }
    public boolean isRememberMe() { return getBoolean("remember_me"); }
    public void setRememberMe(boolean rememberMe) { putBoolean("remember_me", rememberMe); }
    public String getSmsToken() { return getString("sms_token"); }
    public void setSmsToken(String smsToken) { putString("sms_token", smsToken); }
}
