/*
 * Read-only pair of strings with no setters or constructor, filled field by field when parsed.
 */
package com.calnofen.patient.model;

/**
 * 通知：标题与发送时间
 */
public class MessageModel {
    private String title;
    private String createdAt;

    public String getTitle() {
        return title;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
