package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One staticimg record of the backend's JSON; Gson fills the fields by name.
 */
public class StaticImgBean implements Serializable {

    String img_url;

    public String getImg_url() {
        return img_url;
    }
}
