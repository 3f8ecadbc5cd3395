/*
 * Wraps one JSON object and reads values from it, with nested-path lookups that fall back to "" or
 * a given default when a key is missing or a step is not an object.
 */
package com.zenbetra.pngtuber;

import org.json.simple.JSONObject;

public class EventSubEventObject {

    private JSONObject json = null;

    public EventSubEventObject(JSONObject eventJson) {
        this.json = eventJson;
    }

    public JSONObject get() {
        return this.json;
    }

    /**
     * A single-key call resolves to this overload rather than the varargs one; a present
     * non-String value throws ClassCastException.
     */
    public String getString(String key) {
        if (this.json.containsKey(key)) {
            return (String) this.json.get(key);
        } else {
            return "";
        }
    }

    /**
     * A present non-Boolean value throws ClassCastException, and a JSON null throws
     * NullPointerException on unboxing.
     */
    public boolean getBoolean(String key, boolean defValue) {
        if (this.json.containsKey(key)) {
            return (Boolean) this.json.get(key);
        } else {
            return defValue;
        }
    }

    public String getString(String... nestedKeys) {
        return findLeaf(json, nestedKeys);
    }

    /**
     * Walks one key per level; e.g. ("a","b") on {"a":{"b":"x"}} returns "x", while a non-object
     * step or a non-String leaf gives "".
     */
    private String findLeaf(JSONObject json, String... nestedKeys) {
        if (nestedKeys.length == 0 || json == null) {
            return "";
        }

        Object value = json.get(nestedKeys[0]);
        if (nestedKeys.length == 1) {
            return value instanceof String ? (String) value : "";
        } else {
            if (!(value instanceof JSONObject)) {
                return "";
            }
            String[] remaining = new String[nestedKeys.length - 1];
            System.arraycopy(nestedKeys, 1, remaining, 0, remaining.length);
            return findLeaf((JSONObject) value, remaining);
        }
    }

    public int getInt(int defaultInt, String... nestedKeys) {
        return findLeafInt(defaultInt, json, nestedKeys);
    }

    private int findLeafInt(int defaultInt, JSONObject json, String... nestedKeys) {
        if (nestedKeys.length == 0 || json == null) {
            return defaultInt;
        }

        Object value = json.get(nestedKeys[0]);
        if (nestedKeys.length == 1) {
            // json-simple parses whole numbers as Long; intValue keeps the low 32 bits, so
            // 4294967297 becomes 1, and a decimal such as 1.5 yields the default.
            return value instanceof Long ? ((Long) value).intValue() : defaultInt;
        } else {
            if (!(value instanceof JSONObject)) {
                return defaultInt;
            }
            String[] remaining = new String[nestedKeys.length - 1];
            System.arraycopy(nestedKeys, 1, remaining, 0, remaining.length);
            return findLeafInt(defaultInt, (JSONObject) value, remaining);
        }
    }

}
