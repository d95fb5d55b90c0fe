package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One course record of the backend's JSON; Gson fills the fields by name.
 */
public class CourseBean implements Serializable {

    int branCourId;
    String courseName;
    String courseFees;
    String courseDuration;
    int courseStatus;

    public int getBranCourId() {
        return branCourId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseFees() {
        return courseFees;
    }

    public String getCourseDuration() {
        return courseDuration;
    }

    public int getCourseStatus() {
        return courseStatus;
    }
}
