/*
 * Read-only case summary. Sex and age are boxed, so they stay null when the JSON leaves them out
 * and need a check before unboxing.
 */
package com.calnofen.patient.model;

/**
 * 团队的典型病例：患者性别（1 男、2 女）、年龄、疾病、描述、详情网页地址
 */
public class TeamCuredInfo {
    private Integer patientSexId;
    private Integer patientAge;
    private String patientDisease;
    private String describe;
    /**
     * Address of the full case page, opened as given.
     */
    private String url;

    public Integer getPatientSexId() {
        return patientSexId;
    }

    public Integer getPatientAge() {
        return patientAge;
    }

    public String getPatientDisease() {
        return patientDisease;
    }

    public String getDescribe() {
        return describe;
    }

    public String getUrl() {
        return url;
    }
}
