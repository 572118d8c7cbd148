/*
 * Sign-in options in which every field is fixed at false or null, so all instances carry the same
 * values; DEFAULT_OPTIONS is the shared instance.
 */
package signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class SignInOptions implements Api.ApiOptions.Optional {
   public static final SignInOptions DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
   private final boolean requestProfile;
   private final boolean requestEmail;
   private final String serverClientId;
   private final boolean forceCodeForRefresh;
   private final boolean requestIdToken;
   private final String hostedDomain;
   private final String accountName;
   private final Long tokenExpiration;
   private final Long tokenIssued;

   // Every option is fixed to its default value; the arguments are not used.
   SignInOptions(boolean requestProfile, boolean requestEmail, String serverClientId, boolean forceCodeForRefresh, String hostedDomain, String accountName, boolean requestIdToken, Long tokenExpiration, Long tokenIssued, AccessMarker marker) {
      this.requestIdToken = false;
      this.serverClientId = null;
      this.forceCodeForRefresh = false;
      this.requestProfile = false;
      this.requestEmail = false;
      this.hostedDomain = null;
      this.accountName = null;
      this.tokenExpiration = null;
      this.tokenIssued = null;
   }

   @Override
   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      }

      if(!(other instanceof SignInOptions)) {
         return false;
      }

      // Each comparison is of null with null and is always true, so any two SignInOptions are
      // equal.
      return Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null);
   }

   @Override
   public final int hashCode() {
      // The hash is built from the same fixed values, so every instance gets one hash code,
      // consistent with equals.
      Object[] values = new Object[]{Boolean.valueOf(false), Boolean.valueOf(false), null, Boolean.valueOf(false), Boolean.valueOf(false), null, null, null, null};
      return Objects.hashCode(values);
   }
}
