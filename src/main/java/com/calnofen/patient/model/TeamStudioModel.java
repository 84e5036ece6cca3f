/*
 * Read-only studio entry with a boxed id that stays null when the JSON leaves it out.
 */
package com.calnofen.patient.model;

/**
 * 专家团队（工作室）：图片与简介
 */
public class TeamStudioModel {
    private Integer id;
    private String imagesUrl;
    private String content;

    public Integer getId() {
        return id;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public String getContent() {
        return content;
    }
}
