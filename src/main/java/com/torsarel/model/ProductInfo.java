package com.torsarel.model;

import com.garrevan.lib.category.Category;

/**
 * A product found nearby over BLE: the catalog category it matched (its owner), the category the
 * list shows for it, the device's MAC and id, and the add type it is set up with (its token).
 */
public class ProductInfo {
    private final Category owner;
    private final String mac;
    private final String serial;
    private Category category;
    private String token;

    public ProductInfo(Category owner, String mac, String serial) {
        this.owner = owner;
        this.mac = mac;
        this.serial = serial;
    }

    public Category getOwner() {
        return owner;
    }

    public String getMac() {
        return mac;
    }

    /** The name the device is listed under: its MAC. */
    public String getProductName() {
        return mac;
    }

    public String getSerial() {
        return serial;
    }

    public Category getSession() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
