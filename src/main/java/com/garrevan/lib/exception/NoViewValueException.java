/*
 * Checked exception naming, in its message, a view whose value is null.
 */
package com.garrevan.lib.exception;

public class NoViewValueException extends CloudWindowException {
    private static final long serialVersionUID = 1L;

    public NoViewValueException(String strName) {
        super("View name " + strName + " value is null.");
    }
}
