/*
 * Builds clients through SignIn's client builders under Robolectric. DEFAULT_CLIENT_BUILDER with
 * the default SignInOptions must give a SignInClientImpl that requires sign-in, and
 * INTERNAL_CLIENT_BUILDER must throw NullPointerException. Both tests share do-nothing connection
 * callbacks, a failure listener that ignores its result and the same minimal ClientSettings.
 */
package signin;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** SignIn.API's builder builds a sign-in client; the internal one never does. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final GoogleApiClient.ConnectionCallbacks CALLBACKS = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(android.os.Bundle bundle) {
        }

        @Override
        public void onConnectionSuspended(int i) {
        }
    };

    private static ClientSettings settings() {
        // The settings have no account, no scopes, no per-API settings and no popup view, with
        // fixed package and class names; this is enough to build a client here.
        return new ClientSettings(null, Collections.emptySet(), Collections.emptyMap(), 0, null, "pkg", "cls", null);
    }

    @Test
    public void apiBuilderBuildsASignInClient() {
        Context context = RuntimeEnvironment.getApplication();
        // The API's client key must be the very instance SignIn exposes, not an equal one, hence
        // assertSame.
        assertSame(SignIn.DEFAULT_CLIENT_KEY, SignIn.API.getClientKey());

        Api.Client client = SignIn.DEFAULT_CLIENT_BUILDER.buildClient(context, Looper.getMainLooper(), settings(),
                SignInOptions.DEFAULT_OPTIONS, CALLBACKS, result -> { });
        assertTrue(client instanceof SignInClientImpl);
        assertTrue(client.requiresSignIn());
    }

    @Test(expected = NullPointerException.class)
    public void internalBuilderBuildsNothing() {
        // Null options are passed here, and the test expects this call to throw
        // NullPointerException.
        SignIn.INTERNAL_CLIENT_BUILDER.buildClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                settings(), null, CALLBACKS, result -> { });
    }
}
