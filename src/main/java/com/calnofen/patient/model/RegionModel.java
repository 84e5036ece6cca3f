/*
 * Read-only id and name; pass an id back as the parent id to load the next level down.
 */
package com.calnofen.patient.model;

/**
 * 省市区的一项（district/query，按上级 id 查询，0 为省级）
 */
public class RegionModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
