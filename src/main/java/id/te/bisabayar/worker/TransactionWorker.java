/*
 * Background worker that checks every pending transaction with the server and posts a notification
 * for each result whose status code is above zero. Rows come from AppDatabase, each is checked
 * through one shared TransactionService, and the notification id comes from the transaction id.
 * showNotification is package-level and is also used by ChatWorker, so both workers post on the
 * same "notif-baru" channel. Each run reports success whatever the individual checks return.
 */
package id.te.bisabayar.worker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.data.AppDatabase;
import app.model.TransactionItem;
import app.model.TransactionResult;
import app.net.TransactionService;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

/**
 * Periodic work scheduled by HomeFragment ("transaction-status-worker"): asks the server for the
 * status of every transaction still pending in tbl_transaksi. TransactionService updates the row,
 * counts it in StatsStore and broadcasts "notif-baru"; each changed status is also notified.
 */
public class TransactionWorker extends Worker {

    public TransactionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        TransactionService service = new TransactionService(context);
        // null when nothing is pending
        ArrayList pending = AppDatabase.getInstance().getPendingTransactions();
        if (pending != null) {
            // Transactions are checked one after another on the worker thread; each call gets the
            // stored type, destination, id, date and code of that row.
            for (int i = 0; i < pending.size(); i++) {
                TransactionItem item = (TransactionItem) pending.get(i);
                TransactionResult result = service.checkStatus(item.getType(), item.getDestination(),
                        item.getTrxId(), item.getTrxDate(), item.getCode());
                // A null result or a status code of zero or less posts nothing for that
                // transaction.
                if (result != null && result.getStatusCode() > 0) {
                    // Using the transaction id's hash as the notification id makes a later notice
                    // for the same transaction replace the earlier one instead of stacking.
                    showNotification(context, item.getTrxId().hashCode(), "Status Transaksi", result.getMessage());
                }
            }
        }
        // Returning success even when checks fail means WorkManager does not retry this run.
        return Result.success();
    }

    /** Posts one notification on the app's "notif-baru" channel. */
    static void showNotification(Context context, int id, String title, String text) {
        // Notification channels exist only from Android 8.0 (API 26); creating the same channel id
        // again on each call does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("notif-baru", "Notifikasi", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The channel id is ignored below API 26; BigTextStyle lets long messages expand, and
        // auto-cancel removes the notice when tapped.
        NotificationManagerCompat.from(context).notify(id, new NotificationCompat.Builder(context, "notif-baru")
                .setSmallIcon(R.drawable.logo_splash)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .build());
    }
}
