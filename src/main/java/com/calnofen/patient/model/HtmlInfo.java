/*
 * Read-only holder of one text id, filled by reflection from what a page sends.
 */
package com.calnofen.patient.model;

/**
 * 网页要打开的医生或团队的 id
 */
public class HtmlInfo {
    private String id;

    public String getId() {
        return id;
    }
}
