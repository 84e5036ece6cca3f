/*
 * Response model whose data is a list of tag entries, alongside the BaseModel fields.
 */
package com.calnofen.patient.model;

import java.util.List;

public class HotDiseaseModel extends BaseModel{

    private List<TagModel> data;

    public List<TagModel> getData() {
        return data;
    }

    public void setData(List<TagModel> data) {
        this.data = data;
    }
}
