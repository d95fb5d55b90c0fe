package com.solteto.visiongroup.helper;

import org.json.JSONObject;

/**
 * Receives the backend's reply to a request sent through MyDB.
 */
public interface MyResponseListener {

    void onMyResponse(JSONObject jsonObject);
}
