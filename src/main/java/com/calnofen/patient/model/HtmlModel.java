/*
 * Read-only settings parsed from a page's message. isHidden defaults to false, and share can be
 * null when the page sends none.
 */
package com.calnofen.patient.model;

/**
 * 网页通过 rightTopShareBtn 传来的分享设置：是否隐藏分享按钮，以及分享的地址、图片、标题、描述
 */
public class HtmlModel {
    /**
     * A primitive, so a missing flag reads as false and the button stays shown.
     */
    private boolean isHidden;
    private Share share;

    public boolean isHidden() {
        return isHidden;
    }

    public Share getShare() {
        return share;
    }

    public static class Share {
        private String url;
        private String img;
        private String title;
        private String desc;

        public String getUrl() {
            // Each getter maps null to an empty string, so callers get empty text instead of null;
            // the Share object itself can still be null.
            return url == null ? "" : url;
        }

        public String getImg() {
            return img == null ? "" : img;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public String getDesc() {
            return desc == null ? "" : desc;
        }
    }
}
