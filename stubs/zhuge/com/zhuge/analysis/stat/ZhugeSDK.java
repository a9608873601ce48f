// Stand-in for the Zhuge analytics SDK (com.zhuge.analysis.stat): only the members this app calls.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics is an outside service, so nothing is sent anywhere: every tracked event and identify
 * call is kept, in order, in a list that {@link #getEvents()} returns (and is logged under the tag
 * "ZhugeSDK"). Each entry is a JSONObject {"kind": "track" or "identify", "name": event name or
 * user id, "properties": {...}}.
 */
public class ZhugeSDK {

    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private boolean initialised;
    private boolean phoneNumberDisabled;
    private boolean accountsDisabled;

    private ZhugeSDK() {
    }

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("ZhugeSDK.init needs a Context");
        initialised = true;
        Log.i(TAG, "init (phone number collected: " + !phoneNumberDisabled
                + ", accounts collected: " + !accountsDisabled + ")");
    }

    /** The phone number is not collected. */
    public synchronized void disablePhoneNumber() {
        phoneNumberDisabled = true;
    }

    /** The device's accounts are not collected. */
    public synchronized void disableAccounts() {
        accountsDisabled = true;
    }

    public void track(Context context, String eventName, JSONObject properties) {
        record("track", eventName, properties == null ? new JSONObject() : copy(properties));
    }

    public void track(Context context, String eventName, HashMap<String, Object> properties) {
        record("track", eventName, toJson(properties));
    }

    public void identify(Context context, String userId, HashMap<String, Object> properties) {
        record("identify", userId, toJson(properties));
    }

    /** Every event kept so far, oldest first (a copy). */
    public synchronized List<JSONObject> getEvents() {
        return Collections.unmodifiableList(new ArrayList<JSONObject>(events));
    }

    private synchronized void record(String kind, String name, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("kind", kind);
            event.put("name", name == null ? JSONObject.NULL : name);
            event.put("properties", properties);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (!initialised) Log.w(TAG, kind + " before init: " + name);
        events.add(event);
        Log.i(TAG, event.toString());
    }

    private static JSONObject toJson(Map<String, Object> properties) {
        JSONObject json = new JSONObject();
        if (properties == null) return json;
        try {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                Object value = entry.getValue();
                Object wrapped = value == null ? JSONObject.NULL : JSONObject.wrap(value);
                json.put(entry.getKey(), wrapped != null ? wrapped : value.toString());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static JSONObject copy(JSONObject properties) {
        try {
            return new JSONObject(properties.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
