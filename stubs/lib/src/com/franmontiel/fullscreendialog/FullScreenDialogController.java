// Small stand-in for the franmontiel FullScreenDialog library (FullScreenDialogController), written for this app.
package com.franmontiel.fullscreendialog;

import android.os.Bundle;

/**
 * Lets the content close its dialog with a result or without one.
 */
public interface FullScreenDialogController {

    void setConfirmButtonEnabled(boolean enabled);

    void confirm(Bundle result);

    void discard();
}
