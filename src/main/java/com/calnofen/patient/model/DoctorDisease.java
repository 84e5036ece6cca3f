/*
 * Response wrapper whose data is a plain list of names, with no ids.
 */
package com.calnofen.patient.model;

import java.util.List;

/**
 * 医生擅长的疾病名称
 */
public class DoctorDisease extends BaseModel {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
