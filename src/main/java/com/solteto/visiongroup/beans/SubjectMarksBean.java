/*
 * Read-only score for one subject in a result. marksScored and totalMarks are floats, so 45.0 of
 * 50.0 keeps any fraction. A comment key missing from the JSON leaves that field null.
 */
package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One subjectmarks record of the backend's JSON; Gson fills the fields by name.
 */
public class SubjectMarksBean implements Serializable {

    int resultId;
    int batchId;
    String subjectName;
    float marksScored;
    float totalMarks;
    String comment;

    public int getResultId() {
        return resultId;
    }

    public int getBatchId() {
        return batchId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public float getMarksScored() {
        return marksScored;
    }

    public float getTotalMarks() {
        return totalMarks;
    }

    public String getComment() {
        return comment;
    }
}
