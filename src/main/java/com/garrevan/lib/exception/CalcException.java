/*
 * Checked exception for a failed expression calculation, whose message wraps the given expression
 * text.
 */
package com.garrevan.lib.exception;

public class CalcException extends CloudWindowException {
    private static final long serialVersionUID = 1L;

    public CalcException(String exprMod) {
        super("Calc express " + exprMod + " exception.");
    }
}
