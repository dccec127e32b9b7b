/*
 * Mutable bean pairing a labelled width and height with country and province ids and a province
 * name. Values stay zero or null until set, and height and countryId have setters but no getters.
 */
package com.garrevan.lib.category;

//尺寸
public class Size {

    private String label;
    private int width;
    private int height;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    // 省市区信息: the address lists of the tools requests
    private int countryId;
    private int provinceId;
    private String provinceName;

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
