/*
 * Checked exception carrying the dvid whose value has not been set, embedded in its message.
 */
package com.garrevan.lib.exception;

public class NoDvidValueException extends CloudWindowException {
    private static final long serialVersionUID = 1L;

    public NoDvidValueException(String dvid) {
        super("Dvid " + dvid + " value haven't set.");
    }
}
