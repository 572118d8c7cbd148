// Small stand-in for the DantSu ESC/POS printer library (EscPosConnectionException), written for this app.
package com.dantsu.escposprinter.exceptions;

/**
 * The printer could not be reached or written to.
 */
public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String errorMessage) {
        super(errorMessage);
    }
}
