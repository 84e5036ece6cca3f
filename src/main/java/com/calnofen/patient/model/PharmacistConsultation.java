/*
 * Read-only item filled by parsing. A missing reply can be null as well as empty, so check both
 * before showing it.
 */
package com.calnofen.patient.model;

/**
 * 药师咨询的一条问题（patient/yaoshi/feed/back/getYaoShiFeedbackList）：images 为图片地址，reply 为药师回复（未回复为空）
 */
public class PharmacistConsultation {
    private String content;
    /**
     * A single string rather than a list, passed through as the server sent it.
     */
    private String images;
    private String reply;
    private String createdAt;

    public String getContent() {
        return content;
    }

    public String getImages() {
        return images;
    }

    public String getReply() {
        return reply;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
