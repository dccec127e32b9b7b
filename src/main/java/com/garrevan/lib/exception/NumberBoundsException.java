/*
 * Checked exception for a maximum below a minimum; a fixed notice saying so comes first and the
 * given detail follows it.
 */
package com.garrevan.lib.exception;

public class NumberBoundsException extends CloudWindowException {
    private static final long serialVersionUID = 1L;

    public NumberBoundsException(String errMsg) {
        super("最大值不能小于最小值：" + errMsg);
    }
}
