package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One batch record of the backend's JSON; Gson fills the fields by name.
 */
public class BatchBean implements Serializable {

    int batchId;
    String batch_title;
    int batchStatus;

    public int getBatchId() {
        return batchId;
    }

    public String getBatch_title() {
        return batch_title;
    }

    public int getBatchStatus() {
        return batchStatus;
    }
}
