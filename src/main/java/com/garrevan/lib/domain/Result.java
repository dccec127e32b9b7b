/*
 * Adds a request result field and an id to the Erro fields.
 */
package com.garrevan.lib.domain;

/**
 * 结果对象类
 * 
 */
public class Result extends Erro
{
    /** 返回请求结果位 */
    public String result;

    public String id;
}
