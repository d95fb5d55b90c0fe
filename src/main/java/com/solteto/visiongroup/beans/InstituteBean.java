package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One institute record of the backend's JSON; Gson fills the fields by name.
 */
public class InstituteBean implements Serializable {

    int adminId;
    String adminInstitudeName;
    String institute_code;

    public int getAdminId() {
        return adminId;
    }

    public String getAdminInstitudeName() {
        return adminInstitudeName;
    }

    public String getInstitute_code() {
        return institute_code;
    }
}
