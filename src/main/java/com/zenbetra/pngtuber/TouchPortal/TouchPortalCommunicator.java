/*
 * Connects to Touch Portal over a local socket, pairs as the plugin, then exchanges one JSON
 * object per line. The constructor opens the socket and sends the pair request. run, executed on
 * its own thread, reads lines until the stream ends and hands each to processMessage, which
 * dispatches by type to the TpMessageListener. The update, trigger, create, connector and callback
 * methods build outgoing JSON objects and write them through sendMessage. List change messages are
 * diffed against a static map of earlier values, so the listener learns which list ids changed.
 */
package com.zenbetra.pngtuber.TouchPortal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TouchPortalCommunicator implements Runnable {
    private Socket socket;
    private PrintWriter out;
    private BufferedReader in;
    /**
     * Volatile so a change from another thread is seen by the read loop; within this class it is
     * cleared only when the constructor cannot connect.
     */
    private volatile boolean running = true;
    private TpMessageListener msgListener = null;
    private HashMap<String, Long> lastTimeSend = new HashMap<>();
    /**
     * Shared by all instances: maps an instance id, then a list id, to the last value seen, so
     * listChange can report only the entries that changed.
     */
    private static final Map<String, Map<String, String>> previousValues = new HashMap<>();

    /**
     * On any failure while connecting or pairing, the error is logged and running is cleared, so
     * run skips the read loop and goes straight to closing whatever was opened.
     */
    public TouchPortalCommunicator(TpMessageListener listener) {
        this.msgListener = listener;

        try {
            this.socket = new Socket("localhost", 12136);
            // Created with autoflush, so each println in sendMessage is sent at once rather than
            // waiting in a buffer.
            this.out = new PrintWriter(this.socket.getOutputStream(), true);
            this.in = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));

            // The pair request must follow the connection; the reply of type info is handed to
            // onPairedMsgReceived.
            Logger.get().log("Starting pairing process...", false);
            JSONObject msg = new JSONObject();
            msg.put("type", "pair");
            msg.put("id", "com.zenbetra.pngtuber");
            this.sendMessage(msg.toJSONString());

        } catch (Exception e) {
            Logger.get().logError("Error creating connection to Touch Portal: " + e.getMessage());
            this.running = false;
        }

    }

    public void sendMessage(String message) {
        this.out.println(message);
    }

    /**
     * Blocks until a full line arrives and returns null once the other side has closed the stream.
     */
    public String receiveMessage() throws IOException {
        return this.in.readLine();
    }

    @Override
    public void run() {
        // Each line is one complete JSON message; listener callbacks run on the thread that calls
        // run, so a slow callback delays the next message.
        try {
            while (this.running) {
                String message = this.receiveMessage();
                // End of stream: the other side closed the connection
                if (message == null) {
                    break;
                }
                this.processMessage(message);
            }
        } catch (IOException e) {
            Logger.get().logError("Connection error in Touch Portal communication: " + e.getMessage());
        } finally {
            try {
                this.closeConnection();
            } catch (IOException e) {
                System.out.println("Error closing connection: " + e.getMessage());
            }

        }

    }

    private void processMessage(String message) {
        if (message != null) {
            // Page change messages and the literal null are kept out of the extensive log, which
            // prints only when extensive logging is on.
            if (!message.contains("\"pageChange\"") && !message.equalsIgnoreCase("null")) {
                Logger.get().log("Incoming MSG: " + message, true);
            }

            try {
                JSONParser parser = new JSONParser();
                // A message that is not valid JSON, or not a JSON object, throws here; the catch
                // below prints the trace and logs it, and the read loop carries on with the next
                // line.
                JSONObject json = (JSONObject) parser.parse(message);
                if (json.containsKey("type")) {
                    String msgType = (String) json.get("type");
                    // Each known type is forwarded only if a listener was given; unknown types are
                    // logged as warnings, and an object without a type is logged as an error.
                    switch (msgType) {
                        case "info":
                            if (this.msgListener != null) {
                                this.msgListener.onPairedMsgReceived(json);
                            }
                            break;
                        case "closePlugin":
                            if (this.msgListener != null) {
                                this.msgListener.onCloseMsgReceived();
                            }
                            break;
                        case "action":
                            if (this.msgListener != null) {
                                this.msgListener.onActionMsgReceived(json);
                            }
                            break;
                        case "actionToValue":
                            if (this.msgListener != null) {
                                this.msgListener.onActionToValueMsgReceived(json);
                            }
                            break;
                        case "connectorChange":
                            if (this.msgListener != null) {
                                this.msgListener.onConnectorChangeMsgReceived(json);
                            }
                            break;
                        case "shortConnectorIdNotification":
                            if (this.msgListener != null) {
                                this.msgListener.onShortConnectorIdMsgReceived(json);
                            }
                            break;
                        case "listChange":
                            if (this.msgListener != null) {
                                // A missing actionId or instanceId falls back to the empty string,
                                // so all list changes without an instance id share one entry in
                                // previousValues.
                                String actionId = "";
                                String instanceId = "";
                                if (json.containsKey("actionId")) {
                                    actionId = (String) json.get("actionId");
                                }

                                if (json.containsKey("instanceId")) {
                                    instanceId = (String) json.get("instanceId");
                                }

                                ArrayList<KeyValuePair> values = new ArrayList<>();
                                if (json.containsKey("values")) {
                                    JSONArray valuesJsonArray = (JSONArray) json.get("values");

                                    for (int i = 0; i < valuesJsonArray.size(); i++) {
                                        JSONObject item = (JSONObject) valuesJsonArray.get(i);
                                        // Items lacking id or value are skipped; a non-string id
                                        // or value throws ClassCastException, which drops the
                                        // whole message in the outer catch.
                                        if (item != null && item.containsKey("id") && item.containsKey("value")) {
                                            KeyValuePair pair = new KeyValuePair((String) item.get("id"),
                                                    (String) item.get("value"));
                                            values.add(pair);
                                        }
                                    }
                                }

                                // result collects the ids whose value differs from the last one
                                // stored for this instance, and the store is updated as it goes.
                                // For example, a first message a=1 gives [a]; then a=1, b=2 gives
                                // [b]; then a=3 gives [a].
                                ArrayList<String> result = new ArrayList<>();

                                if (!previousValues.containsKey(instanceId)) {
                                    previousValues.put(instanceId, new HashMap<>());
                                }
                                Map<String, String> instanceData = previousValues.get(instanceId);

                                for (KeyValuePair pair : values) {
                                    String key = pair.getKey();
                                    String value = pair.getValue();

                                    if (!instanceData.containsKey(key) || !instanceData.get(key).equals(value)) {
                                        result.add(key);
                                        instanceData.put(key, value);
                                    }
                                }

                                // values holds every parsed pair in message order, while result
                                // holds only the changed ids.
                                this.msgListener.onListChangeMsgReceived(actionId, instanceId, values, result, json);
                            }
                            break;
                        case "broadcast":
                            if (this.msgListener != null) {
                                this.msgListener.onBroadcastReceived(json);
                            }
                            break;
                        case "notificationOptionClicked":
                            if (this.msgListener != null) {
                                this.msgListener.onNotificationOptionClickedReceived(json);
                            }
                            break;
                        case "settings":
                            if (this.msgListener != null) {
                                this.msgListener.onSettingsUpdateReceived(json);
                            }
                            break;
                        default:
                            Logger.get().logWarn("Unhandled message type: " + msgType + " - " + message);
                            break;
                    }

                } else {
                    Logger.get().logError("Unexpected message received: " + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.get().logError("Message Processing error: " + message);
            }

        }
    }

    /**
     * Closes reader, writer and socket in that order, skipping any left null by a failed
     * constructor; the call is logged at error level, so it shows on standard error.
     */
    private void closeConnection() throws IOException {
        Logger.get().logError("Close Connection called");

        if (this.in != null) {
            this.in.close();
        }

        if (this.out != null) {
            this.out.close();
        }

        if (this.socket != null) {
            this.socket.close();
        }

    }

    /**
     * Writes a stateUpdate message; unlike triggerEvent, updateChoiceList, updateSetting,
     * createState and updateConnector, it writes nothing to the log.
     */
    public void updateState(String id, String value) {
        JSONObject json = new JSONObject();
        json.put("type", "stateUpdate");
        json.put("id", id);
        json.put("value", value);

        this.sendMessage(json.toJSONString());
    }

    /**
     * localstates is nested as the states object of the event message; the request and the sent
     * JSON are logged only with extensive logging on.
     */
    public void triggerEvent(String id, JSONObject localstates) {
        Logger.get().log("triggerEvent request: " + id, true);
        JSONObject json = new JSONObject();
        json.put("type", "triggerEvent");
        json.put("eventId", id);
        json.put("states", localstates);

        this.sendMessage(json.toJSONString());
        Logger.get().log("triggerEvent send: " + id + " -> " + json.toJSONString(), true);
    }

    /**
     * The list is serialised as a JSON array under value, in list order.
     */
    public void updateChoiceList(String id, ArrayList<String> list) {
        JSONObject json = new JSONObject();
        json.put("type", "choiceUpdate");
        json.put("id", id);
        json.put("value", list);

        this.sendMessage(json.toJSONString());
        Logger.get().log("updateChoiceList send: " + id + " -> " + json.toJSONString(), true);
    }

    /**
     * The setting id goes in the name field of the settingUpdate message, not in an id field.
     */
    public void updateSetting(String id, String value) {
        Logger.get().log("Update Settings request: " + id, true);
        JSONObject json = new JSONObject();
        json.put("type", "settingUpdate");
        json.put("name", id);
        json.put("value", value);

        this.sendMessage(json.toJSONString());
        Logger.get().log("Update Settings request send: " + id + " -> " + json.toJSONString(), true);
    }

    public void createState(String id, String name, String defaultValue, String parentGroup) {
        JSONObject json = new JSONObject();

        json.put("type", "createState");
        json.put("id", id);
        json.put("desc", name);
        json.put("defaultValue", defaultValue);
        json.put("parentGroup", parentGroup);
        // forceUpdate is sent as true with every createState request.
        json.put("forceUpdate", true);

        this.sendMessage(json.toJSONString());
        Logger.get().log("Create State send for " + id + " -> " + json.toJSONString(), true);
    }

    protected static ArrayList<String> getChangedDataFromListChange(String instanceId, ArrayList<KeyValuePair> values) {
        ArrayList<String> result = new ArrayList<>();

        return result;
    }

    /**
     * connectorType and value must not be null. A dial sends the exact double as valueDecimal; any
     * other type sends value cast to int, which truncates toward zero, so 42.9 gives 42 and -0.5
     * gives 0.
     */
    public void updateConnector(String id, Double value, String connectorType) {
        JSONObject json = new JSONObject();
        json.put("type", "connectorUpdate");
        json.put("connectorId", id);

        if (connectorType.equalsIgnoreCase("dial"))
            json.put("valueDecimal", value.doubleValue());
        else
            json.put("value", (int) value.doubleValue());

        this.sendMessage(json.toJSONString());
        Logger.get().log("Update Connector for " + id + " -> " + json.toJSONString(), true);
    }

    /**
     * Answers a request by its reference id with a callbackValue message; nothing is logged.
     */
    public void sendCallback(String refId, String value) {
        JSONObject json = new JSONObject();

        json.put("type", "callbackValue");
        json.put("id", refId);
        json.put("value", value);

        this.sendMessage(json.toJSONString());
    }
}
