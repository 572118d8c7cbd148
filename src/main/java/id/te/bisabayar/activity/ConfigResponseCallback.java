/*
 * Handles the server's reply to the splash screen's config request. With error code 0 it stores
 * the server URL, ecommerce URL and encryption flag. It then either turns XMPP off and opens the
 * next screen, or configures the XmppClient singleton and connects, leaving the rest to
 * XmppConnectCallback. A nonzero code goes to ApiErrorHandler, and failures or parse errors end in
 * the splash error dialog.
 */
package id.te.bisabayar.activity;

import api.ApiErrorHandler;

import app.net.RequestSender;
import app.net.XmppClient;

import org.json.JSONObject;

import app.prefs.ApiUrls;

class ConfigResponseCallback implements RequestSender.ResponseCallback {

    final SplashActivity splash;

    ConfigResponseCallback(SplashActivity splash) {
        this.splash = splash;
    }

    @Override
    public void onSuccess(JSONObject json) {
        try {
            // getInt throws when error_code is missing or not numeric, which lands in the catch
            // below and shows the error dialog.
            final int errorCode = json.getInt("error_code");
            if (errorCode == 0) {
                this.splash.apiEndpoints.setServerUrl(json.getString("server_url"));

                ApiUrls.getInstance().setBaseUrl(json.getString("ecommerce_url"));

                // Defaults to false when the key is missing, replacing the true that
                // requestServerConfig set before sending; these settings are stored even if the
                // splash screen was destroyed meanwhile.
                this.splash.apiEndpoints.setServerEncrypt(json.optBoolean("server_encrypt", false));
		        if(!this.splash.destroyed) {
                    final XmppClient xmpp = XmppClient.getInstance();

                    //xmmp disable ketika xmpp_config bernilai null
                    JSONObject xmpp_data = json.optJSONObject("xmpp_config");
                    if (xmpp_data == null) {
                        xmpp.reset();
                        xmpp.disconnectAsync();
                        this.splash.openNextScreen(json);
                        return;
                    }

                    // Each getString throws if its key is missing, so a partial xmpp_config never
                    // reaches connect and shows the error dialog instead.
                    xmpp.setDestination(xmpp_data.getString("xmpp_destination"));
                    xmpp.setDomain(xmpp_data.getString("xmpp_domain"));
                    xmpp.setUser(xmpp_data.getString("xmpp_user"));
                    xmpp.setPass(xmpp_data.getString("xmpp_pass"));
                    xmpp.setConnectServer(xmpp_data.getString("xmpp_connect_server"));
                    xmpp.setPort(xmpp_data.getString("xmpp_port"));
                    xmpp.setResource(xmpp_data.getString("xmpp_resource"));
                    xmpp.setTimeout(xmpp_data.getString("xmpp_timeout"));
                    xmpp.setTimeoutTrx(xmpp_data.getString("xmpp_timeout_trx"));
                    xmpp.connect(new XmppConnectCallback(this, json));
                }
            } else {
				if(!this.splash.destroyed) {
                    ApiErrorHandler.handle(this.splash.context, json, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.splash.showErrorDialog(e.getMessage());
        }
    }

    @Override
    public void onFailure(String error) {
        try {
		  if(!this.splash.destroyed) {
              this.splash.showErrorDialog(error);
          }
        } catch (Exception e) {
            e.printStackTrace();
            this.splash.showErrorDialog(e.getMessage());
        }
    }
}
