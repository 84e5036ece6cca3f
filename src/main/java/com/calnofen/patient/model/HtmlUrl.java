/*
 * Holds a URL string; its getter returns an empty string instead of null.
 */
package com.calnofen.patient.model;

public class HtmlUrl {

    private String url;

    public String getUrl() {
        return url==null?"":url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
