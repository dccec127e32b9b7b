/*
 * Checked base exception that the calculation, expression, dvid, view and number-bounds exceptions
 * extend; it adds nothing beyond Exception's message constructors.
 */
package com.garrevan.lib.exception;

public class CloudWindowException extends Exception {
    private static final long serialVersionUID = 1L;

    public CloudWindowException() {
        super();
    }

    public CloudWindowException(String strErrMsg) {
        super(strErrMsg);
    }
}
