/*
 * Keeps each item as a raw JsonElement so one page class serves every list. A caller converts each
 * element with Gson.fromJson(element, ItemType.class).
 */
package com.calnofen.patient.model;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * 分页列表接口的 data：当前页的条目、总数、页码、是否最后一页、是否有下一页。
 * 条目保持服务器给出的 JSON，由调用方按自己的类型解析。
 */
public class PageModel {
    private List<JsonElement> list;
    private int total;
    private int pageNum;
    /**
     * The getter is named isIsLastPage because the field name itself already starts with "is".
     */
    private boolean isLastPage;
    private boolean hasNextPage;

    public List<JsonElement> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public boolean isIsLastPage() {
        return isLastPage;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
