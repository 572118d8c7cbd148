package app.net;

import android.content.Context;

import app.data.CustomerPrefs;
import app.data.RequestIdGenerator;
import crypto.Hasher;
import app.share.ShareHelper;

import java.util.HashMap;

/**
 * Builder for constructing authenticated API request parameters.
 * Each request includes a unique request ID, timestamp, and a signature
 * hashed from the request ID, timestamp, a shared key, device name and
 * device ID.
 */
public class RequestParamsBuilder {
  private final ShareHelper deviceInfo;
  private final CustomerPrefs session;

  public RequestParamsBuilder(Context context) {
    this.deviceInfo = new ShareHelper(context);
    this.session = CustomerPrefs.getInstance();
  }

  public HashMap buildRequest(String command) {
    String reqId = RequestIdGenerator.getInstance().generate();
    String time = "" + System.currentTimeMillis();

    HashMap<String, String> params = new HashMap<>();

    params.put("cmd", command);
    params.put("req_id", reqId);
    params.put("time", time);
    params.put("server_id", "247");
    params.put("user", session.getUsername());
    params.put("token", session.getToken());
    params.put("signature", "61:" + Hasher.hash("61#" + reqId + "#" + time + "#SIGNATURE_KEY_PLACEHOLDER#" + deviceInfo.getDeviceName() + "#" + deviceInfo.getDeviceId()));
    params.put("device_android_id", deviceInfo.getDeviceId());
    params.put("device_imei", deviceInfo.getDeviceName());

    return params;
  }
}
