package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One assignment record of the backend's JSON; Gson fills the fields by name.
 */
public class AssignmentBean implements Serializable {

    int batchId;
    String title;
    String date;
    String pdf_url;
    int assignment_type;
    int active;

    public int getBatchId() {
        return batchId;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public int getAssignment_type() {
        return assignment_type;
    }

    public int getActive() {
        return active;
    }
}
