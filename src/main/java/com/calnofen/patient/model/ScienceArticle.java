/*
 * Read-only article row filled by parsing, with no setters.
 */
package com.calnofen.patient.model;

/**
 * 科普文章：标题、封面、浏览数、发布时间与文章网页地址
 */
public class ScienceArticle {
    /**
     * Primitive ints mean a missing id or browse reads as 0 rather than null.
     */
    private int id;
    private String title;
    private String coverImage;
    private int browse;
    private String createdAt;
    /**
     * Address of the article web page, opened as given.
     */
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public int getBrowse() {
        return browse;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUrl() {
        return url;
    }
}
