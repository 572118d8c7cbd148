package signin;

import android.content.Context;
import android.os.Looper;

final class SignInClientBuilder extends s3.a_2.a_3 {
   @Override
   public final s3.a_2.f_2 a(Context context, Looper looper, u3.e_2 settings, Object options, s3.e_2.a_2 callbacks, s3.e_2.b_2 listener) {
      // The options are cast to SignInOptions but not passed on. A different options type here
      // throws ClassCastException.
      SignInOptions signInOptions = (SignInOptions)options;
      // The client settings are passed both directly and through q4.a_2.j0.
      return new q4.a_2(context, looper, true, settings, q4.a_2.j0(settings), callbacks, listener);
   }
}
