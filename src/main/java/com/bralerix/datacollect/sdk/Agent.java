/*
 * Collects analytics events into one static queue and posts them in batches, each as one JSON
 * array, from a single background thread. onEvent and onAd build an event object, record stamps it
 * with sAppKey and the current time and appends it, and send gives the executor a task that drains
 * the queue, posts it and, on an IOException, puts the batch back in front. The settings are plain
 * statics read when each event is recorded, so setEventRealTime affects only events recorded after
 * it.
 */
package com.bralerix.datacollect.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The in-house analytics agent. Each event is recorded with the app key and a timestamp and
 * posted to the collect server: at once in real-time mode, otherwise on the next onUse. Events
 * that cannot be posted stay queued for the next attempt.
 */
public class Agent {

    static final String COLLECT_URL = "http://collect.agent.example/agent/events";
    private static final String TAG = "Agent";

    /**
     * Events waiting to be posted, oldest first. Guarded by its own monitor because record runs on
     * the caller's thread while send tasks drain it on the executor thread.
     */
    private static final List<JSONObject> sPending = new ArrayList<JSONObject>();
    /**
     * A single worker, so send tasks run one after another and never post two batches at once.
     */
    private static final ExecutorService sSender = Executors.newSingleThreadExecutor();
    private static boolean sDebug;
    private static boolean sRealTime;
    private static String sAppKey;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * With realTime true every recorded event queues its own send; with false, events wait for
     * onUse.
     */
    public static void setEventRealTime(String appKey, boolean realTime) {
        sAppKey = appKey;
        sRealTime = realTime;
    }

    public static void init(Context context) {
        if (sDebug) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    /**
     * If a put fails, the exception is logged and the event is still recorded with the fields put
     * before it.
     */
    public static void onEvent(Context context, String layout, String item, String operateType, Map extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("layout", layout);
            event.put("item", item);
            event.put("operate", operateType);
            event.put("extra", toJson(extra));
        } catch (JSONException e) {
            Log.e(TAG, "onEvent", e);
        }
        record(event);
    }

    public static void onAd(Context context, String item, String layout, String preLayout, String operate, Map<String, String> extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", "ad");
            event.put("item", item);
            event.put("layout", layout);
            event.put("pre_layout", preLayout);
            event.put("operate", operate);
            event.put("extra", toJson(extra));
        } catch (JSONException e) {
            Log.e(TAG, "onAd", e);
        }
        record(event);
    }

    public static void onAd(Context context, String item, String layout, String preLayout, String operate) {
        // A null extra is stored as an empty object by toJson.
        onAd(context, item, layout, preLayout, operate, null);
    }

    public static void onUse(Activity activity) {
        // Queues a send task; with nothing pending, the task returns without a request.
        send();
    }

    /** The map is copied now, since callers reuse and clear theirs. */
    private static JSONObject toJson(Map extra) throws JSONException {
        JSONObject json = new JSONObject();
        if (extra != null) {
            // Keys and values both go through String.valueOf, so {count=3} becomes {"count":"3"}
            // and a null value becomes the text "null".
            for (Object key : extra.keySet()) {
                json.put(String.valueOf(key), String.valueOf(extra.get(key)));
            }
        }
        return json;
    }

    private static void record(JSONObject event) {
        try {
            // Stamped at record time, not send time, so a batch re-queued after a failure keeps
            // its original times.
            event.put("app_key", sAppKey);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.e(TAG, "record", e);
        }
        if (sDebug) {
            Log.d(TAG, event.toString());
        }
        synchronized (sPending) {
            sPending.add(event);
        }
        // A task that finds the queue already drained by an earlier task returns at once.
        if (sRealTime) {
            send();
        }
    }

    private static void send() {
        sSender.execute(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> batch;
                synchronized (sPending) {
                    if (sPending.isEmpty()) {
                        return;
                    }
                    // Copied and cleared under the lock, so events recorded during the post wait
                    // for the next batch.
                    batch = new ArrayList<JSONObject>(sPending);
                    sPending.clear();
                }
                try {
                    post(new JSONArray(batch).toString().getBytes("UTF-8"));
                } catch (IOException e) {
                    Log.w(TAG, "send failed, kept for later: " + e);
                    synchronized (sPending) {
                        // Put back at index 0 so the failed events stay ahead of any recorded
                        // meanwhile and the queue stays oldest first.
                        sPending.addAll(0, batch);
                    }
                }
            }
        });
    }

    private static void post(byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(COLLECT_URL).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            // Any status other than 200 counts as failure, so a 204 and a 500 both leave the batch
            // queued.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
        } finally {
            conn.disconnect();
        }
    }
}
