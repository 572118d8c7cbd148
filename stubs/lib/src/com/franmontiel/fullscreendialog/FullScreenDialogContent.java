// Small stand-in for the franmontiel FullScreenDialog library (FullScreenDialogContent), written for this app.
package com.franmontiel.fullscreendialog;

/**
 * Implemented by the Fragment shown inside a FullScreenDialogFragment.
 */
public interface FullScreenDialogContent {

    void onDialogCreated(FullScreenDialogController dialogController);

    /**
     * @return true when the content handled the confirm itself (usually by calling confirm)
     */
    boolean onConfirmClick(FullScreenDialogController dialogController);

    /**
     * @return true when the content handled the discard itself
     */
    boolean onDiscardClick(FullScreenDialogController dialogController);
}
