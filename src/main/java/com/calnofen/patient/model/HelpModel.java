/*
 * Mutable pair of strings with getters and setters; both are null until set or parsed.
 */
package com.calnofen.patient.model;

/**
 * 使用帮助：标题与富文本内容
 */
public class HelpModel {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
