/*
 * Checked exception naming, in its message, a view that could not be found.
 */
package com.garrevan.lib.exception;

public class NoViewException extends CloudWindowException {
    private static final long serialVersionUID = 1L;

    public NoViewException(String strViewName) {
        super("View name " + strViewName + " is not exist.");
    }
}
