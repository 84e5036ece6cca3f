/*
 * Mutable record of one date and eight readings, each with a getter and setter. Readings are kept
 * as text, so a value such as "6.5" must be parsed before any arithmetic.
 */
package com.calnofen.patient.model;

/**
 * 一天的血糖记录（mmol/L）：凌晨、三餐前后与睡前八个时段，未填的时段为空
 */
public class GluRecord {
    /**
     * The date is text and is shown without parsing.
     */
    private String date;
    /**
     * Text, not a number. Double.parseDouble("6.5") gives 6.5, while null throws
     * NullPointerException and "" throws NumberFormatException.
     */
    private String earlyMorning;
    private String beforeBreakfast;
    private String afterBreakfast;
    private String beforeLunch;
    private String afterLunch;
    private String beforeDinner;
    private String afterDinner;
    /**
     * The last of the eight slots; the fields run through the day from earlyMorning to
     * beforeSleep.
     */
    private String beforeSleep;

    public String getDate() {
        return date;
    }

    /**
     * The setters let a record be filled one slot at a time.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getEarlyMorning() {
        return earlyMorning;
    }

    public void setEarlyMorning(String earlyMorning) {
        this.earlyMorning = earlyMorning;
    }

    public String getBeforeBreakfast() {
        return beforeBreakfast;
    }

    public void setBeforeBreakfast(String beforeBreakfast) {
        this.beforeBreakfast = beforeBreakfast;
    }

    public String getAfterBreakfast() {
        return afterBreakfast;
    }

    public void setAfterBreakfast(String afterBreakfast) {
        this.afterBreakfast = afterBreakfast;
    }

    public String getBeforeLunch() {
        return beforeLunch;
    }

    public void setBeforeLunch(String beforeLunch) {
        this.beforeLunch = beforeLunch;
    }

    public String getAfterLunch() {
        return afterLunch;
    }

    public void setAfterLunch(String afterLunch) {
        this.afterLunch = afterLunch;
    }

    public String getBeforeDinner() {
        return beforeDinner;
    }

    public void setBeforeDinner(String beforeDinner) {
        this.beforeDinner = beforeDinner;
    }

    public String getAfterDinner() {
        return afterDinner;
    }

    public void setAfterDinner(String afterDinner) {
        this.afterDinner = afterDinner;
    }

    public String getBeforeSleep() {
        return beforeSleep;
    }

    public void setBeforeSleep(String beforeSleep) {
        this.beforeSleep = beforeSleep;
    }
}
