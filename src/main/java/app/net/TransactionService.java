/*
 * Runs transaction status checks and chat polling as requests that show no UI, for callers that
 * need a value back. Each request is built with RequestParamsBuilder and sent through requestSync.
 * Callbacks write into a one-element array or a StringBuilder that the method reads after
 * requestSync returns. Status checks store the server's status in AppDatabase, and checkStatus
 * records a positive result in StatsStore and broadcasts a local "notif-baru" intent;
 * fetchChatMessages broadcasts the same action with a chat flag when messages arrive. A null
 * result means offline or not logged in, or for status checks, a failed check.
 */
package app.net;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.ApiEndpoints;
import app.data.AppConfig;
import app.data.AppDatabase;
import app.data.CustomerPrefs;
import app.data.PostpaidCodes;
import app.data.StatsStore;
import app.model.TransactionResult;
import app.share.NetworkChecker;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles transaction operations:
 * <ul>
 *   <li>Bill status checking</li>
 *   <li>Pulsa status checking</li>
 *   <li>Auto-routing based on product type (postpaid vs prepaid)</li>
 *   <li>Fetching unread chat messages</li>
 * </ul>
 * All methods are synchronous (blocking).
 */
public class TransactionService {

  private Context context;
  private NetworkChecker network;

  public TransactionService(Context context) {
    this.context = context;
    this.network = new NetworkChecker(context);
  }

  private TransactionResult requestBillStatus(final String destination, final String trxId, final String trxDate, final String product) {
    // A one-element array lets the anonymous callback set the result from inside a captured final
    // local. It stays null when offline, logged out, on a non-zero error_code, a parse error or a
    // transport failure.
    final TransactionResult[] result = {null};

    // Both conditions are required; otherwise no request is made and null is returned.
    if (network.isOnline() && CustomerPrefs.getInstance().isLoggedIn()) {
      HashMap<String, String> params = new RequestParamsBuilder(context).buildRequest("bill_status");

      params.put("product", product);
      params.put("destination", destination);
      params.put("trx_id", trxId);
      params.put("trx_date", trxDate);

      RequestSender sender = new RequestSender();
      sender.requestSync(context, ApiEndpoints.getInstance().getBillStatusUrl(), params, new RequestSender.ResponseCallback() {
        @Override
        public void onSuccess(JSONObject json) {
          try {
            if (json.getInt("error_code") == 0) {
              JSONObject data = json.getJSONObject("result");

              String status = data.getString("status");
              String snReff = data.getString("sn_reff");
              String message = data.getString("msg");
              String struk = data.optString("struk", "");

              AppDatabase.getInstance().updateTransactionStatus(trxId, status, snReff, message, struk);

              // Status code 1 marks success, and the text joins the upper-cased status with the
              // message, e.g. status "pending" and msg "wait" give "PENDING - wait".
              result[0] = new TransactionResult(1, status.toUpperCase() + " - " + message);
            }
          } catch(Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(String message) {

        }
      });
    }

    return result[0];
  }

  private TransactionResult requestPulsaStatus(final String destination, final String trxId, final String trxDate, final String code) {
    // Same flow as requestBillStatus, but it sends the pulsa_status command with a code field.
    final TransactionResult[] result = {null};

    if (network.isOnline() && CustomerPrefs.getInstance().isLoggedIn()) {
      HashMap<String, String> params = new RequestParamsBuilder(context).buildRequest("pulsa_status");

      params.put("code", code);
      params.put("destination", destination);
      params.put("trx_id", trxId);
      params.put("trx_date", trxDate);

      RequestSender sender = new RequestSender();
      sender.requestSync(context, ApiEndpoints.getInstance().getPulsaStatusUrl(), params, new RequestSender.ResponseCallback() {
        @Override
        public void onSuccess(JSONObject json) {
          try {
            if (json.getInt("error_code") == 0) {
              JSONObject data = json.getJSONObject("result");

              String status = data.getString("status");
              String snReff = data.getString("sn_reff");
              String message = data.getString("msg");
              String struk = data.optString("struk", "");

              AppDatabase.getInstance().updateTransactionStatus(trxId, status, snReff, message, struk);

              result[0] = new TransactionResult(1, status.toUpperCase() + " - " + message);
            }
          } catch(Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(String message) {

        }
      });
    }

    return result[0];
  }

  /**
   * Check transaction status, auto-routing based on product type.
   * Postpaid products use the billing status endpoint; all others use
   * the pulsa status endpoint.
   *
   * @param product product code used to choose the endpoint
   * @param destination customer number / phone number
   * @param trxId transaction ID to check
   * @param trxDate transaction date
   * @param code product or code sent with the status request
   * @return TransactionResult with statusCode > 0 on success, null on failure
   */
  public TransactionResult checkStatus(String product, String destination, String trxId, String trxDate, String code) {
    TransactionResult result = null;

    // Routing depends only on product; both branches receive the same destination, ID, date and
    // code.
    if (PostpaidCodes.isPostpaidBiller(product)) {
      result = requestBillStatus(destination, trxId, trxDate, code);
    } else {
      result = requestPulsaStatus(destination, trxId, trxDate, code);
    }

    // The helpers produce either null or a code of 1, so this branch is the success case.
    if (result != null && result.getStatusCode() > 0) {
      StatsStore.getInstance().recordTransaction(trxId);

      // The extra lets receivers of "notif-baru" tell a status update from a new-chat notice.
      Intent intent = (new Intent("notif-baru")).putExtra("notif-extra-transaction-status", true);
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    return result;
  }

  /**
   * Polls each configured chat topic for messages and stores them. It returns the total count and
   * one line per message, or null when offline or not logged in.
   */
  public TransactionResult fetchChatMessages() {
    TransactionResult result;

    if (network.isOnline() && CustomerPrefs.getInstance().isLoggedIn()) {
      // Shared by every topic's callback, so counts and text accumulate across all requests.
      final int[] unreadCount = {0};
      final StringBuilder builder = new StringBuilder();

      try {
        // The config must be a JSON array of objects with key and text. A malformed entry throws
        // JSONException, which skips the remaining topics, but the count and text gathered so far
        // are still returned.
        JSONArray chatTopics = new JSONArray(AppConfig.getInstance().getChatCategory());
        for (int i = 0; i < chatTopics.length(); i++) {
          JSONObject topic = chatTopics.getJSONObject(i);
          final String key = topic.getString("key");
          final String text = topic.getString("text");

          // Each topic gets its own request with a fresh request ID, time and signature; the empty
          // msg asks for messages without sending one.
          HashMap<String, String> params = new RequestParamsBuilder(context).buildRequest("chat");

          params.put("msg", "");
          params.put("chat_key", key);

          RequestSender sender = new RequestSender();
          sender.requestSync(context, ApiEndpoints.getInstance().getChatUrl(), params, new RequestSender.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
              try {
                if (json.getInt("error_code") == 0) {
                  JSONArray array = json.optJSONArray("result");
                  if (array != null && array.length() > 0) {
                    StatsStore.getInstance().addChats(key, array.length());

                    unreadCount[0] += array.length();

                    for (int i = 0; i < array.length(); i++) {
                      JSONObject obj = array.getJSONObject(i);
                      String datetime = obj.getString("datetime");
                      String msg = obj.getString("msg");
                      // Falls back to the topic's key when a message carries no chat_key of its
                      // own.
                      String chatKey = obj.optString("chat_key", key);

                      // Each message adds a line prefixed with the topic's label.
                      builder.append("\n").append(text).append(" - ").append(msg);

                      AppDatabase.getInstance().insertChat(msg, datetime, "", chatKey);
                    }
                  }
                }
              } catch(Exception e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onFailure(String message) {

            }
          });
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // The broadcast is sent only when at least one message arrived across all topics.
      if (unreadCount[0] > 0) {
        Intent intent = (new Intent("notif-baru")).putExtra("notif-extra-new-chat", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      }

      // trim drops the leading newline. For example, topics A with messages m1 and m2 and B with
      // m3 give count 3 and the text "A - m1\nA - m2\nB - m3".
      result = new TransactionResult(unreadCount[0], builder.toString().trim());
    } else {
      // Null, unlike a zero count, tells the caller that no check was made.
      result = null;
    }

    return result;
  }
}
