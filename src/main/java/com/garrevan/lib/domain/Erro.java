/*
 * Public error code and error message fields.
 */
package com.garrevan.lib.domain;

public class Erro
{

    /** 异常代码 */
    public int ErroCode;

    public String ErroMessage;

}
