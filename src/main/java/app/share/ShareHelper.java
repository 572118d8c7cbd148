package app.share;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * UI and device helper shared by the screens: number and date formats, dp sizes, permissions,
 * links and messages, saved images and the stable device ids (kept by DeviceInfo).
 */
public class ShareHelper {

    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    /**
     * Thousands are separated with dots, e.g. "125000.0" gives "125.000". Text that is not a
     * number is returned as it is.
     */
    public String formatNumber(String number) {
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            symbols.setGroupingSeparator('.');
            symbols.setDecimalSeparator(',');
            return new DecimalFormat("#,##0.##", symbols).format(Double.parseDouble(number));
        } catch (Exception e) {
            return number;
        }
    }

    public int dpToPx(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * First letter upper case, the rest lower case: "SUKSES" gives "Sukses".
     */
    public String capitalize(String text) {
        if (TextUtils.isEmpty(text)) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    /**
     * The format the SQLite date filters compare with.
     */
    public String getCurrentDateTime() {
        return formatDateTime(Calendar.getInstance());
    }

    public String formatDateTime(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
    }

    public String formatDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Sent as device_android_id. */
    public String getDeviceId() {
        return new DeviceInfo(context).installId();
    }

    /** Sent as device_imei. */
    public String getDeviceName() {
        return new DeviceInfo(context).deviceId();
    }

    /** Sent as device_sim_serial. */
    public String getDeviceBrand() {
        return new DeviceInfo(context).subscriberId();
    }

    /** Sent as device_sim_id. */
    public String getDeviceModel() {
        return new DeviceInfo(context).simId();
    }

    /** Left-pads with '0' up to the given length; longer text is returned as it is. */
    public String padLeft(String text, int length) {
        StringBuilder builder = new StringBuilder(text == null ? "" : text);
        while (builder.length() < length) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** The drawable with this resource name, or null when there is none. */
    public Drawable getDrawableByName(String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    /** Lets the user switch the field between the number and the letter keyboard. */
    public void showInputTypeDialog(EditText input) {
        new MaterialAlertDialogBuilder(context)
                .setTitle("Jenis Keyboard")
                .setItems(new CharSequence[]{"Angka", "Huruf"}, (dialog, which) -> {
                    input.setInputType(which == 0 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                    input.setSelection(input.getText().length());
                })
                .show();
    }

    public void sendSms(String destination, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + destination));
        intent.putExtra("sms_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends the message by SMS to the phone number or by WhatsApp to the WhatsApp number; the user
     * picks which when both are set.
     */
    public void sendVerification(String phoneNumber, String waNumber, String body) {
        if (TextUtils.isEmpty(waNumber)) {
            sendSms(phoneNumber, body);
        } else if (TextUtils.isEmpty(phoneNumber)) {
            sendWhatsApp(waNumber, body);
        } else {
            new MaterialAlertDialogBuilder(context)
                    .setTitle("Kirim Lewat")
                    .setItems(new CharSequence[]{"SMS", "WhatsApp"}, (dialog, which) -> {
                        if (which == 0) sendSms(phoneNumber, body);
                        else sendWhatsApp(waNumber, body);
                    })
                    .show();
        }
    }

    private void sendWhatsApp(String number, String body) {
        try {
            openUrl("https://wa.me/" + number.replace("+", "") + "?text=" + URLEncoder.encode(body, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The view as it is drawn now, saved as a JPEG image. */
    public Uri saveReceiptImage(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return saveBitmapToUri(bitmap, "struk.jpg");
    }

    /** Saves the bitmap as a JPEG in the shared pictures and returns its content Uri, or null. */
    public Uri saveBitmapToUri(Bitmap bitmap, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return null;
        try (OutputStream output = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return uri;
    }

    /**
     * Transactions are stamped with the phone's clock, so a phone that does not take its date and
     * time from the network is asked to turn that on.
     */
    public void checkDateTimeSettings() {
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1) == 0) {
            new MaterialAlertDialogBuilder(context)
                    .setTitle("Informasi")
                    .setMessage("Silakan aktifkan tanggal dan waktu otomatis")
                    .setCancelable(false)
                    .setPositiveButton("Pengaturan", (dialog, which) -> context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS)))
                    .show();
        }
    }
}
