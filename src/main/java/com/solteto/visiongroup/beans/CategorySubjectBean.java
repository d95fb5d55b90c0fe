package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One categorysubject record of the backend's JSON; Gson fills the fields by name.
 */
public class CategorySubjectBean implements Serializable {

    String category;
    String subjectName;

    public String getCategory() {
        return category;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
