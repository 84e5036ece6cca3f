/*
 * Mutable booking record for one dose, with a getter and setter per field. allocateTime uses the
 * same yyyy-MM-dd form as VaccineCalendar.date, and that form sorts the same as text and as dates,
 * so a calendar day can be checked against allocateTime with compareTo.
 */
package com.calnofen.patient.model;

/**
 * 一针疫苗的接种信息（reserve/query/vaccination）：接种点、可预约的起始日期与失效时间、预约的时间与二维码
 */
public class VaccineInfo {
    /**
     * Primitive ints: a missing id or siteId reads 0 rather than null.
     */
    private int id;
    private int siteId;
    /**
     * Site name and address are shown as the server sent them.
     */
    private String siteName;
    private String address;
    /**
     * 可预约的起始日期 yyyy-MM-dd
     */
    private String allocateTime;
    /**
     * 预约失效时间
     */
    private String invalidTime;
    /**
     * 预约的接种时间
     */
    private String reserveTime;
    /**
     * Address of the QR code image for the booked time.
     */
    private String qrCodeUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Compare with compareTo on the yyyy-MM-dd string; a null value must be checked first.
     */
    public String getAllocateTime() {
        return allocateTime;
    }

    public void setAllocateTime(String allocateTime) {
        this.allocateTime = allocateTime;
    }

    /**
     * Format is not fixed by this class, so parse it only in the form the server sends.
     */
    public String getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    /**
     * Null or empty until a booking exists in the parsed data.
     */
    public String getReserveTime() {
        return reserveTime;
    }

    public void setReserveTime(String reserveTime) {
        this.reserveTime = reserveTime;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }
}
