/*
 * Plain mutable holder for a key, a value and a type string; key and value have getters and
 * setters, type only a setter.
 */
package com.garrevan.lib.category;

public class ActionParams {

    private String key;
    private String value;
    private String type;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

}
