package signin;

/**
 * Callbacks for a sign-in client connection.
 */
public interface SignInCallbacks extends s3.a_2.f_2 {
   void onConnectionSuspended();

   /**
    * Receives the outcome of a sign-in request.
    */
   void onResult(q4.f_2 result);
}
