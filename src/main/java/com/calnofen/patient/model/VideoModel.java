/*
 * Read-only video row; browse is a String here, not an int as in ScienceArticle, so it is shown as
 * given.
 */
package com.calnofen.patient.model;

/**
 * 视频：标题、简介、封面、时长（browse）、播放地址
 */
public class VideoModel {
    private String title;
    private String describe;
    private String coverImage;
    private String browse;
    /**
     * Playback address, used as given.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getBrowse() {
        return browse;
    }

    public String getUrl() {
        return url;
    }
}
