/*
 * Read-only region entry with a numeric id, which reads 0 when absent, and a name.
 */
package com.calnofen.patient.model;

/**
 * 地区
 */
public class AreaModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
