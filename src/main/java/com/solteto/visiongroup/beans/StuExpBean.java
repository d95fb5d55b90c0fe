/*
 * Work-experience entry with a getter and a setter for each of its four text fields, so it can
 * come from Gson or be set one field at a time in app code. No field has an initial value, so an
 * unset one reads as null; duration and income are free text with no unit imposed.
 */
package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One stuexp record of the backend's JSON; Gson fills the fields by name.
 */
public class StuExpBean implements Serializable {

    String companyname;
    String designation;
    String duration;
    String income;

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }
}
