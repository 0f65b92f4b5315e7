/*
 * Holds one domain's contact data. The String fields are set one by one through setters, as
 * ContactsViewModel.toModel does. The office days list is created with the object and filled
 * through getData. Each UsualOfficeDays row is fixed when it is constructed. toString shows only
 * four of the fields.
 */
package com.obdavia.solutions.nevonexpress.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One domain's contact details from the shop server, with the office's usual days.
 */
public class ContactUsModel {

    private String cont1;
    private String whatsapp;
    private String skype;
    private String latlng;
    private String address;
    private String status;
    private String type;
    private String today;
    private String time;
    private String reason;
    private String message;
    /**
     * Never null and starts empty; rows are added by calling add on the list that getData returns.
     */
    private List<UsualOfficeDays> data = new ArrayList<>();

    public String getCont1() {
        return cont1;
    }

    public void setCont1(String cont1) {
        this.cont1 = cont1;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public String getSkype() {
        return skype;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the model's own list rather than a copy, so changes made by the caller change the
     * model.
     */
    public List<UsualOfficeDays> getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints only cont1, status, type and today; the other fields and the day list do not
        // appear.
        return "ContactUsModel{cont1=" + cont1 + ", status=" + status + ", type=" + type + ", today=" + today + "}";
    }

    /**
     * One row of the office's usual days. There are no setters, so days, status and dateTime keep
     * the values passed to the constructor.
     */
    public static class UsualOfficeDays {

        private String days;
        private String status;
        private String dateTime;

        public UsualOfficeDays(String days, String status, String dateTime) {
            this.days = days;
            this.status = status;
            this.dateTime = dateTime;
        }

        public String getDays() {
            return days;
        }

        public String getStatus() {
            return status;
        }

        public String getDateTime() {
            return dateTime;
        }
    }
}
