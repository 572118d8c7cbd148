package signin;

import com.google.android.gms.common.api.Scope;

public abstract class SignIn {
   /**
    * Distinct key instances keep the two APIs apart, so clients built for one are never found
    * under the other.
    */
   public static final s3.a_2.g_2 DEFAULT_CLIENT_KEY = new s3.a_2.g_2();
   public static final s3.a_2.g_2 INTERNAL_CLIENT_KEY = new s3.a_2.g_2();
   public static final s3.a_2.a_3 DEFAULT_CLIENT_BUILDER = new SignInClientBuilder();
   static final s3.a_2.a_3 INTERNAL_CLIENT_BUILDER = new FallbackClientBuilder();
   public static final Scope PROFILE_SCOPE = new Scope("profile");
   public static final Scope EMAIL_SCOPE = new Scope("email");
   /**
    * The public API pairs the working builder with its own key.
    */
   public static final s3.a_2 API = new s3.a_2("SignIn.API", DEFAULT_CLIENT_BUILDER, DEFAULT_CLIENT_KEY);
   /**
    * Connecting through this API reaches the builder that always throws.
    */
   public static final s3.a_2 INTERNAL_API = new s3.a_2("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
}
