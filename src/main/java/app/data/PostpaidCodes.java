/*
 * Tells whether a biller code is one of seven fixed postpaid codes, ignoring case; a null code
 * throws NullPointerException.
 */
package app.data;

public abstract class PostpaidCodes {
    public static boolean isPostpaidBiller(String code) {
        return code.equalsIgnoreCase("pln-pascabayar")
                || code.equalsIgnoreCase("pln-nontaglis")
                || code.equalsIgnoreCase("pdam")
                || code.equalsIgnoreCase("bpjs-kesehatan")
                || code.equalsIgnoreCase("bpjs-ketenagakerjaan")
                || code.equalsIgnoreCase("tagihan-lain")
                || code.equalsIgnoreCase("custom-tagihan-lain");

    }
}
