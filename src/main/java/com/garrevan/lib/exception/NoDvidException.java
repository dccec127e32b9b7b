/*
 * Checked exception raised with a dvid that could not be found, embedded in its message.
 */
package com.garrevan.lib.exception;

public class NoDvidException extends CloudWindowException {
    private static final long serialVersionUID = 1L;

    public NoDvidException(String dvid) {
        super("Dvid " + dvid + "is not exist.");
    }
}
