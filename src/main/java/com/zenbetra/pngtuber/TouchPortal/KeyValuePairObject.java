/*
 * A mutable key and value holder with two static helpers that flatten a list of them, either into
 * a JSON object or into an array of alternating keys and values.
 */
package com.zenbetra.pngtuber.TouchPortal;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class KeyValuePairObject
{
    private String key = "";
    private Object value = "";

    public KeyValuePairObject(String key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * Later entries overwrite earlier ones with the same key, since put replaces the old value; an
     * empty list gives {}.
     */
    public static Object toJson(ArrayList<KeyValuePairObject> list)
    {
        JSONObject json = new JSONObject();

        for (KeyValuePairObject obj : list)
        {
            json.put(obj.getKey(), obj.getValue());
        }

        return json;
    }

    /**
     * Pairs [a=1, b=2] become [a, 1, b, 2]; the array is twice the list size and duplicate keys
     * are kept.
     */
    public static Object[] toArray(ArrayList<KeyValuePairObject> list)
    {
        Object[] result = new Object[list.size() * 2];

        int cnt = 0;
        for (KeyValuePairObject obj : list)
        {
            result[cnt] = obj.key;
            result[cnt + 1] = obj.value;
            cnt += 2;
        }

        return result;
    }

}
