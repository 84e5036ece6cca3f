/*
 * To fill data with the right type, Gson needs the full generic type, e.g. a TypeToken for
 * PageBaseModel<PageModel>.
 */
package com.calnofen.patient.model;

/**
 * 接口返回：code、message 与 data（类型 T，列表接口为 PageModel）
 */
public class PageBaseModel<T> extends BaseModel {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
