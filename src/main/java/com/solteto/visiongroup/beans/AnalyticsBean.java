/*
 * Read-only record except for ranking, the one field with a setter, so a rank can be assigned on
 * the device after the records arrive. Field names must match the JSON keys as written,
 * underscores and capitals included, since they are mapped by name.
 */
package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One analytics record of the backend's JSON; Gson fills the fields by name.
 */
public class AnalyticsBean implements Serializable {

    int resultId;
    int studentId;
    String stuName;
    String image;
    int batchId;
    int admissionId;
    int testAssignId;
    String title;
    String date;
    int subjectId;
    String subjectName;
    /**
     * Marks are floats, so a half mark such as 42.5 out of 50 is kept rather than cut to a whole
     * number.
     */
    float marksScored;
    float totalMarks;
    String comment;
    int ranking;

    public int getResultId() {
        return resultId;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getStuName() {
        return stuName;
    }

    public String getImage() {
        return image;
    }

    public int getBatchId() {
        return batchId;
    }

    public int getAdmissionId() {
        return admissionId;
    }

    public int getTestAssignId() {
        return testAssignId;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public int getSubjectId() {
        return subjectId;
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

    public int getRanking() {
        return ranking;
    }

    /**
     * Replaces whatever rank came with the record; nothing here checks the value, so 0 or a
     * negative rank is stored as given.
     */
    public void setRanking(int ranking) {
        this.ranking = ranking;
    }
}
