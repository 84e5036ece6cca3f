/*
 * Subclasses such as BannerModel add their own data field beside code and message, and all of them
 * share isSuccess.
 */
package com.calnofen.patient.model;

/**
 * 接口返回的公共部分：code、message；data 由子类各自声明
 */
public class BaseModel {
    /**
     * 请求成功的返回码
     */
    public static final String SUCCESS_CODE = "10000";

    /**
     * The code is kept and compared as text, not as a number.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        // Calling equals on the constant means a null code gives false instead of throwing.
        return SUCCESS_CODE.equals(code);
    }
}
