/*
 * Starts the Touch Portal plugin. It builds a TouchPortalCommunicator whose listener turns
 * incoming Touch Portal messages into work, runs it on its own thread, links it to
 * ConnectionManager and starts the WebSocket connection. Action messages are matched by actionId,
 * and their fields, read with getData, are passed as strings to PngTuber. Pairing and
 * settings-update messages both apply the port and logging settings and trigger a reconnect when
 * the port changed. The close message shuts the connection and exits the process.
 */
package com.zenbetra.pngtuber;

import com.zenbetra.pngtuber.TouchPortal.KeyValuePair;
import com.zenbetra.pngtuber.TouchPortal.Logger;
import com.zenbetra.pngtuber.TouchPortal.TouchPortalCommunicator;
import com.zenbetra.pngtuber.TouchPortal.TpMessageListener;
import com.zenbetra.pngtuber.TouchPortal.annotations.TPCategory;
import com.zenbetra.pngtuber.TouchPortal.annotations.TPPluginInfo;

import java.util.ArrayList;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The category id "pngtuber" is the categoryId each action in PluginActions refers to.
 */
@TPPluginInfo(name = "PNGTuber", pluginId = Main.PLUGIN_ID)
@TPCategory(id = "pngtuber", name = "en:PNGTuber", imagepath = "")
public class Main {

    public final static String PLUGIN_ID = "com.zenbetra.pngtuber";
    /**
     * Set once in main and passed to ConnectionManager through link.
     */
    public static TouchPortalCommunicator tpComm = null;

    public final static String TAG = "PNGTuber";

    public static void main(String[] args) {
        System.setProperty("file.encoding", "UTF-8");

        tpComm = new TouchPortalCommunicator(new TpMessageListener() {

            @Override
            public void onCloseMsgReceived() {
                // The process exits with status 0 even when closing the connection threw; the
                // error is only logged.
                Logger.get().log("Closing down plugin...");
                try {
                    Logger.get().log("Closing down connection...");
                    ConnectionManager.get().close();
                } catch (Exception e) {
                    Logger.get().logError("Error during closing plugin: " + e.getMessage());
                }
                Logger.get().log("Closing down plugin SUCCESS!");
                System.exit(0);
            }

            @Override
            public void onActionMsgReceived(JSONObject data) {
                Logger.get().log("Action triggered - : " + data.toJSONString());

                // Messages without actionId are logged as invalid; unknown ids only log a warning.
                if (data.containsKey("actionId")) {
                    switch ((String) data.get("actionId")) {

                        // Each case id and getData key matches an action id and data id declared
                        // in PluginActions.
                        case "tpPngTuberAction001":
                            PngTuber.doSwitchCharacterState(getData(data, "ptCharacterState"));
                            break;
                        case "tpPngTuberAction101":
                            // Same call as the free-text state action, but the value comes from
                            // the choice list that ConnectionManager fills from list_states
                            // replies.
                            PngTuber.doSwitchCharacterState(getData(data, "ptStatesList"));
                            break;
                        case "tpPngTuberAction002":
                            PngTuber.doKeyPress(getData(data, "ptKeyName"));
                            break;
                        case "tpPngTuberAction003":
                            // ptOption carries Show, Hide or Toggle as chosen in the action.
                            PngTuber.doSpriteVisibility(getData(data, "ptOption"), getData(data, "ptSpriteId"));
                            break;
                        case "tpPngTuberAction004":
                            PngTuber.doGroupVisibility(getData(data, "ptOption"), getData(data, "ptGroupId"));
                            break;
                        case "tpPngTuberAction005":
                            // Argument order must match doMoveSprite's parameters; all values are
                            // passed as the raw strings from getData.
                            PngTuber.doMoveSprite(
                                    getData(data, "ptSpriteName"),
                                    getData(data, "ptLocX"),
                                    getData(data, "ptLocY"),
                                    getData(data, "ptDuration"),
                                    getData(data, "ptDelay")
                            );
                            break;
                        case "tpPngTuberAction006":
                            PngTuber.doAnimateSprite(
                                    getData(data, "ptSpriteName"),
                                    getData(data, "ptScaleX"),
                                    getData(data, "ptScaleY"),
                                    getData(data, "ptRotation"),
                                    getData(data, "ptDuration"),
                                    getData(data, "ptDelay")
                            );
                            break;
                        case "tpPngTuberAction007":
                            // Shake and bounce each take a sprite, a strength value and a
                            // duration, with no reset delay.
                            PngTuber.doShakeSprite(
                                    getData(data, "ptSpriteName"),
                                    getData(data, "ptIntensity"),
                                    getData(data, "ptDuration")
                            );
                            break;
                        case "tpPngTuberAction008":
                            PngTuber.doBounceSprite(
                                    getData(data, "ptSpriteName"),
                                    getData(data, "ptHeight"),
                                    getData(data, "ptDuration")
                            );
                            break;

                        default:
                            Logger.get().logWarn("Unknown action triggered: " + data.toJSONString());
                            break;
                    }
                } else {
                    Logger.get().logError("Incoming action message invalid: " + data.toJSONString());
                }
            }

            @Override
            public void onActionToValueMsgReceived(JSONObject data) {
                Logger.get().log("Processing Action (with callback) Trigger: " + data.toJSONString());
            }

            @Override
            public void onConnectorChangeMsgReceived(JSONObject data) {
                // Connector values are only logged; PluginConnectors declares none.
                Logger.get().log("(Not Implemented) Incoming Connector Value: " + data.toJSONString(), false);
            }

            @Override
            public void onShortConnectorIdMsgReceived(JSONObject data) {
                Logger.get().log("Ignored incoming Connector Short Connector ids: " + data.toJSONString() + " but no connectors have been implemented.", true);
            }

            @Override
            public void onListChangeMsgReceived(String actionId, String instanceId, ArrayList<KeyValuePair> values, ArrayList<String> changedKeys, JSONObject data) {
            }

            @Override
            public void onBroadcastReceived(JSONObject data) {
            }

            @Override
            public void onNotificationOptionClickedReceived(JSONObject data) {
            }

            @Override
            public void onPairedMsgReceived(JSONObject data) {
                Logger.get().log("Paired with Touch Portal. Processing settings...", false);
                Logger.get().log(data.toJSONString(), true);

                boolean needsReconnectCheck = false;
                if (data.containsKey("settings")) {
                    JSONArray settingsArray = (JSONArray) data.get("settings");
                    for (int i = 0; i < settingsArray.size(); i++) {
                        // Each entry is cast to JSONObject, and each value to String in the cases
                        // below; other types throw ClassCastException.
                        JSONObject value = (JSONObject) settingsArray.get(i);
                        Set<String> keys = value.keySet();

                        for (String key : keys) {

                            Object keyValue = value.get(key);

                            // Process all settings
                            switch (key) {
                                // The key must equal the TPSettings name in PluginSettings
                                // exactly; the switch is case-sensitive.
                                case "OBS Websocket Port":
                                    String wsPort = (String) keyValue;
                                    // updatePort returns true only when the port really changed,
                                    // so an unchanged port does not force a reconnect.
                                    if (ConnectionManager.get().updatePort(wsPort)) {
                                        Logger.get().log("Settings - Updated Port");
                                        needsReconnectCheck = true;
                                    }
                                    break;
                                case "Enable Extended logging":
                                    String logOption = (String) keyValue;
                                    // Any value other than "on" in any case, including the default
                                    // "Off", turns extended logging off.
                                    if (logOption.equalsIgnoreCase("on")) {
                                        Logger.get().setExtensiveLogging(true);
                                    } else {
                                        Logger.get().setExtensiveLogging(false);
                                    }
                                    break;
                            }
                        }
                    }
                    Logger.get().log("Paired with Touch Portal. Settings Processed.", false);
                    // The reconnect waits until all settings are applied, so one reconnect covers
                    // the whole message and the logging setting already holds when it runs.
                    if (needsReconnectCheck) {
                        Logger.get().log("Paired with Touch Portal. Received updated connection data, applying and reconnecting...", false);
                        ConnectionManager.get().forceRefreshAndReconnect();
                    }
                }
            }

            @Override
            public void onSettingsUpdateReceived(JSONObject json) {
                Logger.get().log("Getting settings: " + json.toJSONString(), true);

                boolean needsReconnectCheck = false;
                if (json.containsKey("values")) {
                    JSONArray valuesArray = (JSONArray) json.get("values");
                    for (int i = 0; i < valuesArray.size(); i++) {
                        JSONObject value = (JSONObject) valuesArray.get(i);
                        Set<String> keys = value.keySet();

                        for (String key : keys) {

                            Object keyValue = value.get(key);

                            // Process all settings
                            switch (key) {
                                case "OBS Websocket Port":
                                    String wsPort = (String) keyValue;
                                    if (ConnectionManager.get().updatePort(wsPort)) {
                                        Logger.get().log("Settings - Updated Port");
                                        needsReconnectCheck = true;
                                    }
                                    break;
                                case "Enable Extended logging":
                                    String logOption = (String) keyValue;
                                    if (logOption.equalsIgnoreCase("on")) {
                                        Logger.get().setExtensiveLogging(true);
                                    } else {
                                        Logger.get().setExtensiveLogging(false);
                                    }
                                    break;
                            }
                        }
                    }
                    if (needsReconnectCheck) {
                        Logger.get().log("Paired with Touch Portal. Received updated connection data, applying and reconnecting...", false);
                        ConnectionManager.get().forceRefreshAndReconnect();
                    }
                }
            }

        });

        Thread tpThread = new Thread(tpComm);
        // The communicator runs on its own thread while main goes on to set up the connection.
        tpThread.start();
        // Linked before the first connection attempt so list_states replies can publish state
        // names.
        ConnectionManager.get().link(tpComm);
        // The first attempt uses whatever port ConnectionManager holds at that moment, 9321 unless
        // already changed; a pairing message with a different port triggers another reconnect.
        ConnectionManager.get().forceRefreshAndReconnect();
        Logger.get().log("Plugin Initialized!");

        try {
            // Keeps main alive until the communicator thread ends.
            tpThread.join();
        } catch (Exception e) {
            Logger.get().logError("Failing to properly set up the Touch Portal communicator protocol.");
        }
    }

    protected static String getData(JSONObject data, String key) {
        // Looks through the action's data array for the entry whose id matches key, ignoring case,
        // and returns its value; e.g. [{"id":"ptKeyName","value":"F1"}] gives "F1" for
        // "ptKeyName". A missing data array or id gives "", so PngTuber receives "" for absent
        // fields.
        if (data.containsKey("data")) {
            JSONArray arr = (JSONArray) data.get("data");
            for (int i = 0; i < arr.size(); i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                if (obj.containsKey("id")) {
                    String id = (String) obj.get("id");
                    if (id.equalsIgnoreCase(key)) {
                        return (String) obj.get("value");
                    }
                }
            }
        }
        return "";
    }

}
