/*
 * Mutable list row with getters and setters. It shares id, name and rescueName with CaseDetail and
 * adds the patient's sex and age.
 */
package com.calnofen.patient.model;

/**
 * 病历列表的一项：病历名称与就诊人（姓名、性别 1 男、年龄）
 */
public class CaseModel {
    private int id;
    private String name;
    private String rescueName;
    /**
     * Boxed, so an absent sex is null. In Java, getRescueSex() == 1 unboxes the value and throws
     * on null.
     */
    private Integer rescueSex;
    /**
     * The age is text, not a number, so it is shown as received.
     */
    private String rescueAge;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRescueName() {
        return rescueName;
    }

    public void setRescueName(String rescueName) {
        this.rescueName = rescueName;
    }

    public Integer getRescueSex() {
        return rescueSex;
    }

    public void setRescueSex(Integer rescueSex) {
        this.rescueSex = rescueSex;
    }

    public String getRescueAge() {
        return rescueAge;
    }

    public void setRescueAge(String rescueAge) {
        this.rescueAge = rescueAge;
    }
}
