package com.solteto.visiongroup.beans;

import java.io.Serializable;

/**
 * One quote record of the backend's JSON; Gson fills the fields by name.
 */
public class QuoteBean implements Serializable {

    String quote;

    public String getQuote() {
        return quote;
    }
}
