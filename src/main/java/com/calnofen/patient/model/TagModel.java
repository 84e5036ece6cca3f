/*
 * Mutable id-name pair. The no-argument constructor lets a parser create it, the two-argument one
 * lets code build tags by hand, and Serializable lets tags be passed in an Intent.
 */
package com.calnofen.patient.model;

import java.io.Serializable;

/**
 * 标签：疾病、科室等的 id 与名称
 */
public class TagModel implements Serializable {
    /**
     * Primitive int, so an unset id is 0.
     */
    private int id;
    private String name;

    public TagModel() {
    }

    public TagModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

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
}
