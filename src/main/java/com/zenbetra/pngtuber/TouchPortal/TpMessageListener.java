/*
 * Callbacks that TouchPortalCommunicator invokes, one per incoming message type, most of them
 * receiving the parsed JSON object.
 */
package com.zenbetra.pngtuber.TouchPortal;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public interface TpMessageListener {
    void onPairedMsgReceived(JSONObject json);

    void onCloseMsgReceived();

    void onActionMsgReceived(JSONObject json);

    void onConnectorChangeMsgReceived(JSONObject json);

    void onShortConnectorIdMsgReceived(JSONObject json);

    /**
     * values holds all parsed id and value pairs, changedKeys only the ids whose value differs
     * from the last one seen for that instance, and obj the full message.
     */
    void onListChangeMsgReceived(String actionId, String instanceId, ArrayList<KeyValuePair> values, ArrayList<String> changedKeys, JSONObject obj);

    void onBroadcastReceived(JSONObject json);

    void onNotificationOptionClickedReceived(JSONObject json);

    void onSettingsUpdateReceived(JSONObject json);

    void onActionToValueMsgReceived(JSONObject json);
}
