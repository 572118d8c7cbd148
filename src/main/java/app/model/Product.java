package app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * An auction item: a shop product plus its closing time "yyyy-MM-dd HH:mm:ss" (waktu_penutupan).
 */
public class Product extends ProductDetail {
    private String waktu_penutupan;

    public String getWaktuPenutupan() { return waktu_penutupan; }

    /** Milliseconds from now to the close; 0 once closed or when no closing time is known. */
    public long getRemainingMillis() {
        try {
            long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(waktu_penutupan).getTime();
            return Math.max(0, end - System.currentTimeMillis());
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** Time left as "d hari hh:mm:ss", or "Lelang selesai". */
    public String getSisaWaktu() {
        long s = getRemainingMillis() / 1000;
        if (s <= 0) return "Lelang selesai";
        return String.format(Locale.US, "%d hari %02d:%02d:%02d", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60);
    }
}
