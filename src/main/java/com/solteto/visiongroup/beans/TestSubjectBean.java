package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One testsubject record of the backend's JSON; Gson fills the fields by name.
 */
public class TestSubjectBean implements Serializable {

    int subjectId;
    int batchId;
    String subjectName;

    public int getSubjectId() {
        return subjectId;
    }

    public int getBatchId() {
        return batchId;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
