/*
 * Response wrapper whose data is a boxed state, so a null data is neither on nor off; the setter
 * lets the value change after parsing.
 */
package com.calnofen.patient.model;

/**
 * 血糖提醒的开关（gluPrompt/status）：data 1 开启，0 关闭
 */
public class GluClockState extends BaseModel {
    private Integer data;

    public Integer getData() {
        return data;
    }

    public void setData(Integer data) {
        this.data = data;
    }
}
