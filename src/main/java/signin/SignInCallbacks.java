/*
 * Client type adding calls for a suspended connection and a zad result.
 */
package signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.signin.internal.zad;

public interface SignInCallbacks extends Api.Client {
   void onConnectionSuspended();

   void onResult(zad result);
}
