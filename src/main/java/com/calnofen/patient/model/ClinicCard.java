/*
 * Mutable patient card with a getter and setter per field. It implements Serializable, so a whole
 * card can go into an Intent or Bundle, and ClinicCardModel inherits that. Every number is boxed,
 * so absent values read as null rather than 0.
 */
package com.calnofen.patient.model;

import java.io.Serializable;

/**
 * 急救卡（就诊人）：sex 1 男 2 女；relationship 5 本人 10 家属 15 其他；createType 10 为患者自建（可删除）
 */
public class ClinicCard implements Serializable {
    /**
     * Null when the response had no id.
     */
    private Integer id;
    private String name;
    private Integer sex;
    private String birthday;
    /**
     * Spelled addres. A reflection-based JSON reader matches by field name, so renaming the field
     * changes the key it reads.
     */
    private String addres;
    private String allergyHistory;
    private String medicalRecordsHistory;
    /**
     * Compare codes with equals, as in Integer.valueOf(5).equals(getRelationship()), because
     * unboxing a null throws.
     */
    private Integer relationship;
    private Integer createType;

    public Integer getId() {
        return id;
    }

    /**
     * The setters let a card be built field by field before it is sent.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddres() {
        return addres;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }

    public String getAllergyHistory() {
        return allergyHistory;
    }

    public void setAllergyHistory(String allergyHistory) {
        this.allergyHistory = allergyHistory;
    }

    public String getMedicalRecordsHistory() {
        return medicalRecordsHistory;
    }

    public void setMedicalRecordsHistory(String medicalRecordsHistory) {
        this.medicalRecordsHistory = medicalRecordsHistory;
    }

    public Integer getRelationship() {
        return relationship;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }

    public Integer getCreateType() {
        return createType;
    }

    public void setCreateType(Integer createType) {
        this.createType = createType;
    }
}
