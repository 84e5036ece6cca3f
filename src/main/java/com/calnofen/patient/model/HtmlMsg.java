/*
 * Holds a message string; its getter returns an empty string instead of null.
 */
package com.calnofen.patient.model;

public class HtmlMsg {

    private String msg;

    public String getMsg() {
        return msg==null?"":msg;
    }

    public void setMsg(String Msg) {
        this.msg = Msg;
    }
}
