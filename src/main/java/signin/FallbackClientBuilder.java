package signin;

import android.content.Context;
import android.os.Looper;

final class FallbackClientBuilder extends s3.a_2.a_3 {
   // Always fails: this builder never creates a client.
   @Override
   public final s3.a_2.f_2 a(Context context, Looper looper, u3.e_2 settings, Object options, s3.e_2.a_2 callbacks, s3.e_2.b_2 listener) {
      android.support.v4.media.session.b_2.a(options);
      int clientFlag = q4.a_2.M;
      throw null;
   }
}
