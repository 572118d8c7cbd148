/*
 * Client builder paired with SignIn.INTERNAL_API. Its throw null surfaces as a
 * NullPointerException to whoever asks it for a client.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class FallbackClientBuilder extends Api.AbstractClientBuilder {
   // Always fails: this builder never creates a client.
   @Override
   public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
      throw null;
   }
}
