/*
 * Singleton front to the backend. initRequestQueue must run once before processRequest.
 * registerMyListener names who gets the next reply, and processRequest sends one JSON request
 * through Volley. A success goes to the listener captured at send time. A failure reaches no
 * listener; it closes Utility's shared progress dialog if showing and toasts the network message.
 */
package com.solteto.visiongroup.helper;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * One shared Volley queue for the app's backend calls; each reply goes to the listener that was
 * registered when its request was sent.
 */
public class MyDB {

    private static MyDB myDB;
    RequestQueue requestQueue;
    Context context;
    MyResponseListener listener;

    public static MyDB getMyDB() {
        if (myDB == null) {
            myDB = new MyDB();
        }
        return myDB;
    }

    public void initRequestQueue(Context context) {
        // Only the first call builds the queue; later calls keep it and ignore their context. The
        // application context is kept so the queue and the error toasts do not depend on any one
        // screen staying alive.
        if (requestQueue == null) {
            this.context = context.getApplicationContext();
            requestQueue = Volley.newRequestQueue(this.context);
        }
    }

    public void registerMyListener(MyResponseListener listener) {
        this.listener = listener;
    }

    public void processRequest(int method, String url, JSONObject params) {
        // Copied now, so a screen that registers after this call does not receive this reply, and
        // the earlier screen still does.
        final MyResponseListener target = listener;
        JsonObjectRequest request = new JsonObjectRequest(method, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                target.onMyResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (Utility.pd != null && Utility.pd.isShowing()) {
                    Utility.pd.dismiss();
                }
                Toast.makeText(context, Utility.volleyError, Toast.LENGTH_SHORT).show();
            }
        });
        // Volley runs the request off the main thread and posts both callbacks back to it, so the
        // listener and the toast run on the UI thread.
        requestQueue.add(request);
    }
}
