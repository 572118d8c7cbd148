/*
 * Finishes the splash flow once the XMPP connection started by ConfigResponseCallback completes.
 * On connect it opens the next screen from the saved config JSON; on a connection error, or a
 * failure while opening that screen, it shows the splash error dialog.
 */
package id.te.bisabayar.activity;

import app.net.XmppClient;

import org.json.JSONObject;

class XmppConnectCallback implements XmppClient.XmppCallback {

    final ConfigResponseCallback parent;
    final JSONObject json;

    XmppConnectCallback(ConfigResponseCallback parent, JSONObject json) {
        this.parent = parent;
        this.json = json;
    }

    @Override
    public void onConnected() {
        try {
            this.parent.splash.openNextScreen(this.json);
        } catch (Exception e) {
            e.printStackTrace();
            this.parent.splash.showErrorDialog(e.getMessage());
        }
    }

    @Override
    public void onError(String error) {
        this.parent.splash.showErrorDialog(error);
    }
}
