/*
 * Holds an effect flag and a message. The flag is a boxed Boolean, so it can be null as well as
 * true or false.
 */
package com.calnofen.patient.model;

public class EffectModel {

    private Boolean isEffect;
    private String msg;

    public Boolean getIsEffect() {
        return isEffect;
    }

    public void setIsEffect(Boolean effect) {
        isEffect = effect;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
