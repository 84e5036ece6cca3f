/*
 * Mutable pair of a numeric disease id and a name; the id is a primitive int, so an absent id
 * reads as 0.
 */
package com.calnofen.patient.model;

/**
 * 疾病：患者选择的疾病、团队擅长的疾病
 */
public class DiseaseModel {
    private int diseaseId;
    private String diseaseName;

    public int getDiseaseId() {
        return diseaseId;
    }

    public void setDiseaseId(int diseaseId) {
        this.diseaseId = diseaseId;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }
}
