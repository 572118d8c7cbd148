/*
 * Static constants for the sign-in API. The public API pairs its client key with
 * SignInClientBuilder, and the internal one pairs a separate key with FallbackClientBuilder. Two
 * scopes name profile and email access.
 */
package signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public abstract class SignIn {
   /**
    * Each key is a distinct instance, so clients of the two APIs are kept apart.
    */
   public static final Api.ClientKey DEFAULT_CLIENT_KEY = new Api.ClientKey();
   public static final Api.ClientKey INTERNAL_CLIENT_KEY = new Api.ClientKey();
   public static final Api.AbstractClientBuilder DEFAULT_CLIENT_BUILDER = new SignInClientBuilder();
   static final Api.AbstractClientBuilder INTERNAL_CLIENT_BUILDER = new FallbackClientBuilder();
   public static final Scope PROFILE_SCOPE = new Scope("profile");
   public static final Scope EMAIL_SCOPE = new Scope("email");
   public static final Api API = new Api("SignIn.API", DEFAULT_CLIENT_BUILDER, DEFAULT_CLIENT_KEY);
   public static final Api INTERNAL_API = new Api("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
}
