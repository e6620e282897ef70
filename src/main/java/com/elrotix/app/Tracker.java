/*
 * Forwards app analytics calls to two SDKs, Agent and Umeng's MobclickAgent. Every onEvent
 * overload adds the app's display name to an attribute map and sends that to Agent. It then sends
 * a shorter form of the event to MobclickAgent and logs the page and function at error level under
 * the tag "tracker". The lifecycle hooks are split: onResume and onPause go only to MobclickAgent,
 * and onUse goes only to Agent.
 */
package com.elrotix.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bralerix.datacollect.sdk.Agent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    public static void setDebug(boolean debug) {
        Agent.setDebug(debug);
    }

    public static void init(Context context) {
        // Sends a fixed key string with the real-time flag on; only Agent is configured here.
        Agent.setEventRealTime("YOUR_AGENT_APP_KEY", true);
    }

    public static void errorInit(Context c){
        Agent.init(c);
    }

    public static void onEvent(Context c, String page, String func) {
        String action_type = "item";
        Map<String, String> attr = new HashMap<String ,String>();
        attr.put("name", c.getString(R.string.app_name));
        Agent.onEvent(c, page, func, action_type, attr);
        MobclickAgent.onEvent(c, page, func);
        Log.e("tracker", page+"/"+func);
    }

    /**
     * Without a page, Agent gets func as its page and the literal "event" as its function.
     */
    public static void onEvent(Context c, String func) {
        String action_type = "item";
        Map<String, String> attr = new HashMap<String ,String>();
        attr.put("name", c.getString(R.string.app_name));
        Agent.onEvent(c, func, "event", action_type, attr);
        MobclickAgent.onEvent(c, func);
        Log.e("tracker", func);
    }

    /**
     * The caller's map is changed: its "name" entry is set or overwritten. Here MobclickAgent
     * receives page, not func, as its event id.
     */
    public static void onEvent(Context c, String page, String func, Map<String, String> attr) {
        String action_type = "item";
        if(attr == null) {
            attr = new HashMap<String ,String>();
        }
        attr.put("name", c.getString(R.string.app_name));
        Agent.onEvent(c, page, func, action_type, attr);
        MobclickAgent.onEvent(c, page, attr);
        Log.e("tracker", page+"/"+func);
    }

    /**
     * Like the overload above, but the caller chooses action_type, and MobclickAgent receives func
     * as the event id.
     */
    public static void onEvent(Context c, String page, String func, String action_type, Map<String, String> attr){
        if(attr == null) {
            attr = new HashMap<String ,String>();
        }
        attr.put("name", c.getString(R.string.app_name));
        Agent.onEvent(c, page, func, action_type, attr);
        MobclickAgent.onEvent(c, func, attr);
        Log.e("tracker", page+"/"+func);
    }

    public static void onResume(Activity a) {
        MobclickAgent.onResume(a);
    }

    public static void onPause(Activity a) {
        MobclickAgent.onPause(a);
    }

    public static void onUse(Activity a) {
        Agent.onUse(a);
    }
}
