/*
 * Mutable bean for a status entry: mode, title, message, count, level and priority, plus country,
 * province, city and district ids with district names. Nothing is computed; fullDistrictName is
 * stored separately and is not built from the other name fields. Values stay zero or null until
 * their setters run.
 */
package com.garrevan.lib.category;

public class StatusInfo {

    /**
     * level and countryId below have setters but no getters.
     */
    private int mode;
    private String title;
    private String message;
    private int count;
    private int level;
    // 优先级
    private int priority;

    public int getMode() {
        return mode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getCount() {
        return count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    // 省市区信息: the address lists of the tools requests
    private int countryId;
    private int provinceId;
    private int cityId;
    private int districtId;
    /**
     * districtName and fullDistrictName are set independently, so keeping them in agreement is up
     * to the caller.
     */
    private String districtName;
    private String fullDistrictName;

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

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getFullDistrictName() {
        return fullDistrictName;
    }

    public void setFullDistrictName(String fullDistrictName) {
        this.fullDistrictName = fullDistrictName;
    }
}
