package id.te.bisabayar.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.model.TransactionResult;
import app.net.TransactionService;

/**
 * Periodic work scheduled by HomeFragment ("chat-worker-request"): fetches new operator messages of
 * every chat category. TransactionService stores them, raises the unread counts and broadcasts
 * "notif-baru"; new messages are also notified.
 */
public class ChatWorker extends Worker {

    public ChatWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        TransactionResult result = new TransactionService(getApplicationContext()).fetchChatMessages();
        if (result != null && result.getStatusCode() > 0) {
            TransactionWorker.showNotification(getApplicationContext(), 1, result.getStatusCode() + " Pesan Baru", result.getMessage());
        }
        return Result.success();
    }
}
