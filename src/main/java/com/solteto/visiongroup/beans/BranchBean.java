package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One branch record of the backend's JSON; Gson fills the fields by name.
 */
public class BranchBean implements Serializable {

    int branchId;
    String branchName;

    public int getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }
}
