package com.solteto.visiongroup.helper;

/**
 * Answer of Utility's retry prompt: 1 when the network is back, 0 when it is still missing.
 */
public interface MyResponse {

    void onMyResponse(int choice);
}
