package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One rankingmarks record of the backend's JSON; Gson fills the fields by name.
 */
public class RankingMarksBean implements Serializable {

    int testAssignId;
    int batchId;
    float marksScored;

    public int getTestAssignId() {
        return testAssignId;
    }

    public int getBatchId() {
        return batchId;
    }

    public float getMarksScored() {
        return marksScored;
    }
}
