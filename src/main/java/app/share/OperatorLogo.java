/*
 * Maps an operator key to its logo drawable resource, ignoring case, and falls back to the
 * broken_image drawable for any unknown key.
 */
package app.share;

import id.te.duniapulsaku.R;

public abstract class OperatorLogo {
    /**
     * Keys are compared in order with equalsIgnoreCase, so TSEL and tsel give the same logo; a
     * null key throws NullPointerException.
     */
    public static int getLogoResId(String key) {
        return key.equalsIgnoreCase("tsel") ? R.drawable.tsel :
                key.equalsIgnoreCase("isat") ? R.drawable.isat :
                        key.equalsIgnoreCase("three") ? R.drawable.three :
                                key.equalsIgnoreCase("xl") ? R.drawable.xl :
                                        key.equalsIgnoreCase("bolt") ? R.drawable.bolt :
                                                key.equalsIgnoreCase("smartfren") ? R.drawable.smartfren :
                                                        key.equalsIgnoreCase("ceria") ? R.drawable.ceria :
                                                                key.equalsIgnoreCase("axis") ? R.drawable.axis :
                                                                        R.drawable.broken_image;
    }
}
