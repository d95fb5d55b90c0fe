/*
 * Read-only fee record with getters only: the two fee amounts are whole numbers, while date,
 * datefrom and dateto stay as the raw strings the backend sent, so any parsing or formatting is
 * left to the caller.
 */
package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One feedetail record of the backend's JSON; Gson fills the fields by name.
 */
public class FeeDetailBean implements Serializable {

    String courseName;
    String batch_title;
    int courseFees;
    int submit_fees;
    String date;
    String datefrom;
    String dateto;

    public String getCourseName() {
        return courseName;
    }

    public String getBatch_title() {
        return batch_title;
    }

    public int getCourseFees() {
        return courseFees;
    }

    public int getSubmit_fees() {
        return submit_fees;
    }

    public String getDate() {
        return date;
    }

    public String getDatefrom() {
        return datefrom;
    }

    public String getDateto() {
        return dateto;
    }
}
