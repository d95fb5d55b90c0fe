/*
 * Plain data holder with package-private fields and getters only, so values arrive solely through
 * deserialization. The field names, including the underscored batch_title and img_url, must match
 * the JSON keys exactly. Serializable lets a whole record travel as an Intent extra.
 */
package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One admission record of the backend's JSON; Gson fills the fields by name.
 */
public class AdmissionBean implements Serializable {

    int admissionId;
    int adminId;
    int branchId;
    String branchName;
    int batchId;
    String batch_title;
    int admApproved;
    String img_url;
    String courseDesc;

    public int getAdmissionId() {
        return admissionId;
    }

    public int getAdminId() {
        return adminId;
    }

    public int getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public int getBatchId() {
        return batchId;
    }

    public String getBatch_title() {
        return batch_title;
    }

    public int getAdmApproved() {
        return admApproved;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getCourseDesc() {
        return courseDesc;
    }
}
