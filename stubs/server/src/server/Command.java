// Backend stand-in for tests and the local start: one command of the main API or one shop route.
package server;

import com.google.gson.JsonObject;
import java.util.Map;

public interface Command {
  /** form: the request's fields; reply: on /api the reply object (error_code 0 is added when absent),
   *  on /shop the whole reply or, without a "code" key, the data to wrap as {"code":"ok","data":...}.
   *  Throw State.Fail to refuse. */
  JsonObject handle(Map<String, String> form, State state) throws Exception;
}
