package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One message record of the backend's JSON; Gson fills the fields by name.
 */
public class MessageBean implements Serializable {

    int audience;
    String message;
    String date;
    String time;

    public int getAudience() {
        return audience;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
