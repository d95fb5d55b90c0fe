package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One test record of the backend's JSON; Gson fills the fields by name.
 */
public class TestBean implements Serializable {

    int testAssignId;
    int batchId;
    String title;

    public int getTestAssignId() {
        return testAssignId;
    }

    public int getBatchId() {
        return batchId;
    }

    public String getTitle() {
        return title;
    }
}
