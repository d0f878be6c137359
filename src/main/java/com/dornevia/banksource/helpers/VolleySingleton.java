package com.dornevia.banksource.helpers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    /**
     * Holds only the application context, so no activity is kept alive by the static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static VolleySingleton instance;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // "bank.server" (scheme and host, e.g. http://127.0.0.1:8080) takes the place of every
        // URL's own; unset, URLs go out as written. A space (as in a service name) is encoded
        // so that the request is not cut at it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(written -> {
            String server = System.getProperty("bank.server");
            String url = written.replace(" ", "%20");
            return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
        }));
    }

    /**
     * Synchronized so that concurrent first calls cannot build two queues. Only the first caller's
     * context is ever used.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
