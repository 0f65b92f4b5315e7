/*
 * Builds the single Volley RequestQueue on first use and returns it to every later caller. The
 * queue uses a disk cache in the app's cache directory. Its HurlStack rewrites each request URL
 * just before it is sent. The queue is started in the constructor, so queued requests run without
 * a further call.
 */
package com.obdavia.solutions.nevonexpress.utility;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * The app's one Volley request queue. When the system property "shopfront.server" is set (for
 * example http://127.0.0.1:8080/), requests meant for https://shopfront.example/ go there instead.
 */
public class MySingleton {

    /**
     * Public, so other code can set this system property by name.
     */
    public static final String SERVER_SETTING = "shopfront.server";
    private static final String SHOP_URL = "https://shopfront.example/";

    private static MySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private MySingleton(Context context) {
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // Read again for every request, so setting or clearing the property changes where
                // later requests go without rebuilding the queue.
                String server = System.getProperty(SERVER_SETTING);
                if (server != null && originalUrl.startsWith(SHOP_URL)) {
                    return server + originalUrl.substring(SHOP_URL.length());
                }
                return originalUrl;
            }
        });
        mRequestQueue = new RequestQueue(new DiskBasedCache(context.getCacheDir()), new BasicNetwork(stack));
        // start() launches Volley's dispatcher threads; requests added before it is called would
        // not run.
        mRequestQueue.start();
    }

    /**
     * Synchronized, so two threads asking at the same time cannot build two queues.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            // Only the first caller's context is used, and only its application context is kept,
            // so no Activity is held by the singleton.
            mInstance = new MySingleton(context.getApplicationContext());
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
