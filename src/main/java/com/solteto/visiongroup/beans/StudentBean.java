/*
 * Carries one student's identity, enrolment ids and contact details. The ids and fees are ints
 * that read 0 until set. A fresh bean's string getters return empty text rather than null, until a
 * setter or Gson writes something else there. studentId has a getter but no setter, and datefrom a
 * setter but no getter.
 */
package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * The student as the backend sends it and as it is saved under "studentbean"; the text fields
 * start empty, so a new bean filled from the registration form can be checked field by field.
 */
public class StudentBean implements Serializable {

    /**
     * With no setter, a bean built in app code keeps the default 0 here; only deserialization
     * fills it.
     */
    int studentId;
    int adminId;
    int branchId;
    int batchId;
    int branCourId;
    int courseFees;
    String regId = "";
    /**
     * Stored as an int, so a PIN typed as 0042 is held as 42 and loses its leading zeros.
     */
    int studentPin;
    String stuName = "";
    String fatherName = "";
    /**
     * dob, and datefrom below, are plain strings; no date format is enforced or checked here.
     */
    String dob = "";
    String gender = "";
    String address = "";
    String email = "";
    String phone = "";
    String parentPhone = "";
    String image = "";
    String datefrom = "";

    public int getStudentId() {
        return studentId;
    }

    public int getAdminId() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public int getBranCourId() {
        return branCourId;
    }

    public void setBranCourId(int branCourId) {
        this.branCourId = branCourId;
    }

    public int getCourseFees() {
        return courseFees;
    }

    public void setCourseFees(int courseFees) {
        this.courseFees = courseFees;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public int getStudentPin() {
        return studentPin;
    }

    public void setStudentPin(int studentPin) {
        this.studentPin = studentPin;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getParentPhone() {
        return parentPhone;
    }

    public void setParentPhone(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Nothing in this class reads datefrom back, but as a normal field it still goes out whenever
     * the bean is serialized, whether by Gson or by Java serialization.
     */
    public void setDatefrom(String datefrom) {
        this.datefrom = datefrom;
    }
}
