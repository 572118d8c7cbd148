package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientBuilder extends Api.AbstractClientBuilder {
   @Override
   public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
      // The options are cast to SignInOptions but not passed on. A different options type here
      // throws ClassCastException.
      SignInOptions signInOptions = (SignInOptions)options;
      // The client settings are passed both directly and, as a bundle, through the library's
      // default options: that constructor builds the bundle from the settings itself.
      return new SignInClientImpl(context, looper, true, settings, com.google.android.gms.signin.SignInOptions.DEFAULT, callbacks, listener);
   }
}
