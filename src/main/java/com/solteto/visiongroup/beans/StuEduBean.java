/*
 * Education record that is both read from the backend and filled in app code, since every field
 * has a setter as well as a getter. Marks and the percentage are kept as strings, so they are
 * stored exactly as typed or sent and are never checked or converted here. finishYear is the only
 * numeric field.
 */
package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One stuedu record of the backend's JSON; Gson fills the fields by name.
 */
public class StuEduBean implements Serializable {

    /**
     * These strings have no initial value, so on a bean built in code any field not set is null,
     * unlike StudentBean's empty defaults.
     */
    String examin;
    String schoolName;
    String university;
    String subjects;
    /**
     * An int defaults to 0, so a year that was never set or was missing from the JSON reads as 0
     * rather than as absent.
     */
    int finishYear;
    /**
     * Held as text, so "72.5" and "72.5%" are both stored as given and nothing here forces a
     * number format.
     */
    String percent;
    String englishMarks;
    String mathMarks;
    String studyMode;

    public String getExamin() {
        return examin;
    }

    public void setExamin(String examin) {
        this.examin = examin;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public String getSubjects() {
        return subjects;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    public int getFinishYear() {
        return finishYear;
    }

    public void setFinishYear(int finishYear) {
        this.finishYear = finishYear;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getEnglishMarks() {
        return englishMarks;
    }

    public void setEnglishMarks(String englishMarks) {
        this.englishMarks = englishMarks;
    }

    public String getMathMarks() {
        return mathMarks;
    }

    public void setMathMarks(String mathMarks) {
        this.mathMarks = mathMarks;
    }

    public String getStudyMode() {
        return studyMode;
    }

    public void setStudyMode(String studyMode) {
        this.studyMode = studyMode;
    }
}
