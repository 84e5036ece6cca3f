/*
 * Read-only team row; diseaseNames is one string covering all the diseases, not a list.
 */
package com.calnofen.patient.model;

/**
 * 科室下的专家团队：名称、头像、擅长的疾病
 */
public class TeamModel {
    private Integer id;
    private String name;
    private String imagesUrl;
    private String diseaseNames;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public String getDiseaseNames() {
        return diseaseNames;
    }
}
