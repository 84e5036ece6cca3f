/*
 * Response model whose data is a list of disease entries, alongside the BaseModel fields.
 */
package com.calnofen.patient.model;

import java.util.List;

public class TeamDisease extends BaseModel{
    private List<DiseaseModel> data;

    public List<DiseaseModel> getData() {
        return data;
    }

    public void setData(List<DiseaseModel> data) {
        this.data = data;
    }
}
