/*
 * Checked exception with a fixed "Expression error." message and no detail.
 */
package com.garrevan.lib.exception;

public class ExpressionException extends CloudWindowException {
    private static final long serialVersionUID = 1L;

    public ExpressionException() {
        super("Expression error.");
    }
}
