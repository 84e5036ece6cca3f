/*
 * Holds a URL plus the androidRenew and androidCode integers.
 */
package com.calnofen.patient.model;

public class VersionInfo {

    private String url;
    private Integer androidRenew;
    private Integer androidCode;

    /**
     * Only the URL getter maps null to an empty string. The two Integer getters may return null,
     * which would throw if unboxed directly.
     */
    public String getUrl() {
        return url==null?"":url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getAndroidRenew() {
        return androidRenew;
    }

    public void setAndroidRenew(Integer androidRenew) {
        this.androidRenew = androidRenew;
    }

    public Integer getAndroidCode() {
        return androidCode;
    }

    public void setAndroidCode(Integer androidCode) {
        this.androidCode = androidCode;
    }
}
