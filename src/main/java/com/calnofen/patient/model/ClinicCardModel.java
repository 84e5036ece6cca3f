/*
 * Adds a read-only age to ClinicCard's fields. Because Serializable is inherited, the age travels
 * with the card; it is null when absent.
 */
package com.calnofen.patient.model;

/**
 * 就诊人列表（rescue/card/list）里的一张急救卡，带按生日算出的年龄
 */
public class ClinicCardModel extends ClinicCard {
    private Integer age;

    public Integer getAge() {
        return age;
    }
}
