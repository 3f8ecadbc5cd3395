/*
 * Wraps one JSON message exchanged with the PNGTuber WebSocket endpoint, keyed by its "event"
 * field. Outgoing messages are built from the constructor's key/value arguments and serialized
 * with toJSONString. Incoming text goes through from, which copies the event, result, error and
 * identifier fields into members for the checks ConnectionManager runs.
 */
package com.zenbetra.pngtuber;

import com.zenbetra.pngtuber.TouchPortal.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ComMsg {

    private String eventName = "";
    /**
     * Defaults to success, so a parsed message without a result key counts as ok in isNotOk.
     */
    private String result = "success";
    private String errMsg = "";
    private String identifier = "";

    private JSONObject json = null;

    public ComMsg(String eventName, Object... keypairs) {
        this.eventName = eventName;

        if (json == null) {
            json = new JSONObject();
        }

        json.put("event", eventName);

        // Handle key-value pairs for the JSON message
        if (keypairs != null && keypairs.length > 0) {
            // An odd count logs an error and keeps only the event key; for example ("move", "x",
            // 5) yields {"event":"move","x":5}, while ("move", "x") adds nothing.
            if (keypairs.length % 2 != 0) {
                Logger.get().logError("Trying to send a corrupt message, key pairs are broken. Event: " + eventName);
            } else {
                for (int i = 0; i < keypairs.length; i++) {
                    if (i % 2 == 1) continue; // Skip odd indices
                    // Keys must be Strings; any other type throws ClassCastException here.
                    String key = (String) keypairs[i];
                    Object val = keypairs[i + 1];
                    json.put(key, val);
                }
            }
        }
    }

    public String toJSONString(boolean isOutgoingMessage) {
        return json.toJSONString();
    }

    public static ComMsg from(String message) {
        try {
            // The empty event is a placeholder that parseJson replaces when the text has an event
            // key.
            ComMsg msg = new ComMsg("");
            msg.parseJson((JSONObject) (new JSONParser().parse(message)));
            return msg;
        } catch (Exception e) {
            // Parse errors, a non-object root and non-String fields all end here and return null,
            // which callers must check.
            Logger.get().logError("Failed parsing message: " + e.getMessage() + " | " + message);
            return null;
        }
    }

    private void parseJson(JSONObject newJson) {
        this.json = newJson;

        if (newJson.containsKey("event")) {
            this.eventName = (String) newJson.get("event");
        }
        if (newJson.containsKey("result")) {
            this.result = (String) newJson.get("result");
        }
        if (newJson.containsKey("error")) {
            this.errMsg = (String) newJson.get("error");
        }
        if (newJson.containsKey("identifier")) {
            this.identifier = (String) newJson.get("identifier");
        }
    }

    public boolean isNotOk() {
        return !this.result.equalsIgnoreCase("success");
    }

    public void notifyFailure() {
        Logger.get().logError("Failure [" + this.eventName + "]: " + this.errMsg + " [For] " + this.identifier);
    }

    public boolean isEventFor(String event) {
        return event.equalsIgnoreCase(this.eventName);
    }

    public JSONArray getArray(String key) {
        if (this.json.containsKey(key)) {
            return (JSONArray) this.json.get(key);
        }
        return new JSONArray();
    }

    public String getEventName() {
        return this.eventName;
    }

    /**
     * Overwriting "event" here changes the serialized text but not eventName.
     */
    public void addKeyValPair(String key, Object val) {
        this.json.put(key, val);
    }

    public String getIdentifier() {
        return this.identifier;
    }

}
