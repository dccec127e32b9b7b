/*
 * Mutable bean for a menu entry holding an icon, name, description, url and an integer order. The
 * icon has only a setter, and nothing here sorts by order.
 */
package com.garrevan.lib.category;

public class MenuItem2 {

    private String icon;
    private String name;
    private String description;
    private String url;
    private int order;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
