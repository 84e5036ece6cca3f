/*
 * Read-only list row filled by reflection; the id is boxed and may be null.
 */
package com.calnofen.patient.model;

import java.util.List;

/**
 * 找医生列表的一项：医生、所在医院与科室、擅长的疾病
 */
public class DoctorSearchModel {
    private Integer id;
    private String name;
    private String ossHeadimgurl;
    private String hospital;
    private String department;
    private String position;
    /**
     * Disease names only, as text, with no ids; null when absent.
     */
    private List<String> diseaseList;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOssHeadimgurl() {
        return ossHeadimgurl;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDepartment() {
        return department;
    }

    public String getPosition() {
        return position;
    }

    public List<String> getDiseaseList() {
        return diseaseList;
    }
}
