/*
 * Mutable holder for paging counters (total, index, size), a name, and country, province and city
 * ids with a city name. Nothing is computed; each value stays zero or null until its setter runs.
 */
package com.garrevan.lib.category;

public class PageInfo {

    /**
     * index and countryId have setters but no getters.
     */
    private int total;
    private int index;
    private String name;
    private int size;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getTotal() {
        return total;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    // 省市区信息: the address lists of the tools requests
    private int countryId;
    private int provinceId;
    private int cityId;
    private String cityName;

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
