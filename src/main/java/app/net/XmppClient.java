/*
 * Keeps one process-wide XMPP connection. Callers fill in the settings through the setters and
 * then call connect(). That method builds a configuration from those settings on a new thread,
 * connects, logs in and only then swaps the new connection in. disconnectAsync() detaches the
 * current connection and closes it on another thread. The connection field is guarded by this
 * object's monitor, so isConnected, the swap and the detach never see a half-replaced value.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/** The XMPP connection that the config reply describes (xmpp_config); it logs in before the app goes on. */
public class XmppClient {

    public interface XmppCallback {
        void onConnected();

        void onError(String message);
    }

    private static XmppClient instance;

    private String destination;
    private String domain;
    private String user;
    private String pass;
    private String connectServer;
    private String port;
    private String resource;
    private String timeout;
    private String timeoutTrx;
    private XMPPTCPConnection connection;

    /**
     * Synchronized, so that callers arriving at once on the first call still share a single
     * instance.
     */
    public static synchronized XmppClient getInstance() {
        if (instance == null) instance = new XmppClient();
        return instance;
    }

    /** Forgets the settings; a connection that is open stays until disconnectAsync(). */
    public void reset() {
        // A chained assignment that clears all nine settings at once. The connection field is left
        // as it is.
        destination = domain = user = pass = connectServer = port = resource = timeout = timeoutTrx = null;
    }

    public void setDestination(String destination) { this.destination = destination; }
    public void setDomain(String domain) { this.domain = domain; }
    public void setUser(String user) { this.user = user; }
    public void setPass(String pass) { this.pass = pass; }
    public void setConnectServer(String connectServer) { this.connectServer = connectServer; }
    public void setPort(String port) { this.port = port; }
    public void setResource(String resource) { this.resource = resource; }
    public void setTimeout(String timeout) { this.timeout = timeout; }
    public void setTimeoutTrx(String timeoutTrx) { this.timeoutTrx = timeoutTrx; }

    /**
     * A connection that is open but not logged in counts as false here.
     */
    public synchronized boolean isConnected() {
        return connection != null && connection.isAuthenticated();
    }

    /** Connects and logs in on a background thread; the callback runs on the main thread. */
    public void connect(final XmppCallback callback) {
        // Bound to the main looper, so both callbacks reach the UI thread even though the work
        // runs on a plain Thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Domain, host, port, user, password, resource and timeout must all be set first.
                // Port and timeout go through Integer.parseInt, so a null or non-numeric value
                // throws, and onError reports it. The timeout is in seconds: "30" becomes a
                // connect timeout of 30000 ms.
                XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                        .setXmppDomain(domain)
                        .setHost(connectServer)
                        .setPort(Integer.parseInt(port))
                        .setUsernameAndPassword(user, pass)
                        .setResource(resource)
                        .setConnectTimeout(Integer.parseInt(timeout) * 1000)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                        .build();
                XMPPTCPConnection next = new XMPPTCPConnection(config);
                // Connecting and logging in both block, which is why this runs off the main
                // thread. If either one fails, the exception skips the swap below, and any earlier
                // connection stays in place.
                next.connect().login();
                // The old connection is closed and replaced under the lock, so at most one
                // connection is ever held.
                synchronized (this) {
                    if (connection != null) connection.disconnect();
                    connection = next;
                }
                main.post(callback::onConnected);
            } catch (Exception e) {
                // Some exceptions carry no message, so the exception's own text is used instead
                // and onError never gets null.
                final String message = e.getMessage() != null ? e.getMessage() : e.toString();
                main.post(() -> callback.onError(message));
            }
        }).start();
    }

    public void disconnectAsync() {
        // The connection is detached under the lock, so isConnected turns false at once. A second
        // call then finds null and does nothing.
        final XMPPTCPConnection old;
        synchronized (this) {
            old = connection;
            connection = null;
        }
        // Closing may block, so it runs on its own thread, outside the lock and off the caller's
        // thread.
        if (old != null) new Thread(old::disconnect).start();
    }
}
