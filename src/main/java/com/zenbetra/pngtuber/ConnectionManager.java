/*
 * Keeps one WebSocket connection to a local endpoint on userPort, reconnects it after failures,
 * queues outgoing ComMsg objects and dispatches the replies. Reconnect work runs on a
 * single-thread scheduler: reconnect closes the client and waits, then createWebSocketClient
 * builds a new one whose listener drives the rest. On open it queues ping, list_sprites and
 * list_states. Incoming text goes through processMessage, which feeds sprites to PngTuber and
 * state names to the linked Touch Portal communicator. Once close sets isClosed, the entry points
 * return at once.
 */
package com.zenbetra.pngtuber;

import com.zenbetra.pngtuber.TouchPortal.Logger;
import com.zenbetra.pngtuber.TouchPortal.TouchPortalCommunicator;
import com.zenbetra.pngtuber.WebSocket.GenericWebSocketClient;
import com.zenbetra.pngtuber.WebSocket.WebSocketEventListener;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ConnectionManager {

    /**
     * Set after the first "Connection failed" error is logged so later retries stay quiet; onOpen
     * clears it.
     */
    private AtomicBoolean msgHandlerNotConnectMentioned = new AtomicBoolean(false);
    /**
     * Makes the first pong of each connection log once; onClose sets it back.
     */
    private AtomicBoolean isFirstPong = new AtomicBoolean(true);

    /**
     * Has only one thread, so scheduled connects, reconnects and the post-open queueing run one
     * after another.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * When false, createWebSocketClient logs and gives up; forceRefreshAndReconnect sets it back
     * to true.
     */
    private AtomicBoolean shouldReconnect = new AtomicBoolean(true);

    private GenericWebSocketClient wsClient = null;
    private int userPort = 9321;
    private TouchPortalCommunicator tpCommRef = null;

    private List<ComMsg> queue = Collections.synchronizedList(new ArrayList<>());
    private AtomicBoolean isSending = new AtomicBoolean(false);
    private AtomicBoolean isInitializing = new AtomicBoolean(false);
    private AtomicBoolean isClosed = new AtomicBoolean(false);
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    private static ConnectionManager instance = null;

    private ConnectionManager() {}

    /**
     * Builds the instance on first use; the second null check inside the class lock stops a second
     * construction when two threads pass the outer check together.
     */
    public static ConnectionManager get() {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
            if (instance != null) {
                instance.load();
            }
        }
        return instance;
    }

    public void load() {
        if (isLoading.compareAndSet(false, true)) {
            isLoading.set(false);
        }
    }

    public String createConnectionString() {
        return "ws://localhost:" + this.userPort;
    }

    private void createWebSocketClientDelayed() {
        scheduler.schedule(() -> createWebSocketClient(), 1, TimeUnit.SECONDS);
    }

    private void createWebSocketClient() {
        if (isClosed.get()) return;

        if (!this.shouldReconnect.get()) {
            Logger.get().logError("Auto connect to the endpoint is interrupted because retrying is useless with the current state of the system.");
            Logger.get().logError("When the issue is fixed, please stop and start the plug-in again through the settings in Touch Portal Desktop.");
            return;
        }

        if (!msgHandlerNotConnectMentioned.get()) {
            Logger.get().log("Creating WebSocket object for communication...", true);
        }

        try {
            isInitializing.set(true);
            URI wsUri = new URI(this.createConnectionString());
            if (!msgHandlerNotConnectMentioned.get()) {
                Logger.get().log("Connecting to " + this.createConnectionString(), true);
            }
            wsClient = new GenericWebSocketClient(wsUri, new WebSocketEventListener() {
                @Override
                public void onOpen() {
                    msgHandlerNotConnectMentioned.set(false);
                    // The ping and list requests are queued 100 ms after open, on the scheduler
                    // thread.
                    scheduler.schedule(() -> handleConnectionSuccess(), 100, TimeUnit.MILLISECONDS);
                }

                @Override
                public void onMessage(String message) {
                    processMessage(message);
                }

                @Override
                public void onError(Throwable error) {
                    // Only failures whose message contains "Connection failed" start a reconnect
                    // here; other errors are only logged.
                    if (error.getMessage().contains("Connection failed")) {
                        if (msgHandlerNotConnectMentioned.compareAndSet(false, true)) {
                            Logger.get().log("Received Connection Failed error, trying to reconnect every 2 seconds.", true);
                        }
                        reconnect();
                    } else {
                        Logger.get().logError("WebSocket Error: " + error.getMessage());
                    }
                }

                @Override
                public void onClose(String reason, String code) {
                    // Reset so the next connection's first pong logs as verified again.
                    isFirstPong.set(true);

                    if (wsClient != null) {
                        Logger.get().log("Closing WebSocket (code = " + code + ") (reason = '" + reason + "')");
                        try {
                            // Close errors are ignored; the field is cleared either way so
                            // reconnect starts from a null client.
                            wsClient.close();
                        } catch (Exception e) {
                        }
                        wsClient = null;
                    }
                    reconnect();
                }
            });
        } catch (Exception e) {
            Logger.get().logError("Could not create the websocket object for connection. Reason: " + e.getMessage());
        }
    }

    public void forceRefreshAndReconnect() {
        // Re-enables retrying, then reconnect closes the current client and builds a new one on
        // the current userPort.
        if (isClosed.get()) return;

        Logger.get().log("Forcing reconnection after connection details changed.", true);
        this.shouldReconnect.set(true);
        reconnect();
    }

    private void reconnect() {
        if (isClosed.get()) return;

        // A new client starts about four seconds later: a 1 s delay here, the 2 s sleep, then the
        // 1 s delay in createWebSocketClientDelayed. The sleep holds the scheduler's only thread,
        // so other scheduled tasks wait behind it.
        scheduler.schedule(() -> {
            if (wsClient != null) {
                try {
                    wsClient.close();
                } catch (Exception e) {
                }
            }
            wsClient = null;

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }

            this.createWebSocketClientDelayed();
        }, 1, TimeUnit.SECONDS);
    }

    /**
     * The queue is a synchronized list, as callers on different threads share it.
     */
    public void addToQueue(ComMsg message) {
        queue.add(message);
        trySendingFromQueue();
    }

    private void trySendingFromQueue() {
        if (isClosed.get()) return;

        // At most one caller sends at a time. A caller that loses the race returns without
        // sending; the sender checks the queue again once it is done and sends what was added.
        if (isSending.compareAndSet(false, true)) {
            // Messages leave in FIFO order, one per pass. For example, with ping and list_sprites
            // queued, the first pass sends ping, the recursive call sends list_sprites, and a
            // third call finds the queue empty.
            if (queue.size() > 0) {
                ComMsg msg = queue.remove(0);
                Logger.get().log("[Send to PNGTuber] " + msg.toJSONString(true));
                // wsClient is null between close and reconnect; the message is then dropped.
                GenericWebSocketClient client = wsClient;
                if (client != null) client.sendMessage(msg.toJSONString(true));
                Tools.sleep(1);
                isSending.set(false);
                if (queue.size() > 0) trySendingFromQueue();
            } else {
                isSending.set(false);
                if (queue.size() > 0) trySendingFromQueue();
            }
        }
    }

    private void processMessage(String message) {
        if (isClosed.get()) return;

        // Unparsable text gives null and is dropped after logging.
        ComMsg msg = ComMsg.from(message);
        if (msg == null) {
            Logger.get().logError("It seems PNGTuber sends incorrect or corrupted messages. Message cannot be processed.");
            return;
        }

        // A reply whose result is anything but success, ignoring case, is logged with its error
        // and identifier and not dispatched further.
        if (msg.isNotOk()) {
            msg.notifyFailure();
            return;
        }

        // Event names match case-insensitively; each branch handles the reply to one request type.
        if (msg.isEventFor("list_sprites")) {
            JSONArray sprites = msg.getArray("sprites");
            for (int i = 0; i < sprites.size(); i++) {
                JSONObject sprite = (JSONObject) sprites.get(i);
                if (sprite != null) {
                    PngTuber.addSprite(PngTuberSprite.from(sprite));
                }
            }
            Logger.get().log("Processed all Sprites.");
        } else if (msg.isEventFor("list_states")) {
            JSONArray states = msg.getArray("states");
            ArrayList<String> newStates = new ArrayList<>();
            for (int i = 0; i < states.size(); i++) {
                JSONObject obj = (JSONObject) states.get(i);
                if (obj != null && obj.containsKey("name")) {
                    newStates.add((String) obj.get("name"));
                }
            }
            // ptStatesList is the choice data id of the tpPngTuberAction101 action, so the names
            // collected here become its options; entries without a name are left out.
            this.tpCommRef.updateChoiceList("ptStatesList", newStates);
        } else if (msg.isEventFor("pong")) {
            // Only the first pong after each connect is logged.
            if (isFirstPong.get()) {
                isFirstPong.set(false);
                Logger.get().log("Connection open and verified.");
            }
        } else if (msg.isEventFor("bounce_sprite")) {
            Logger.get().log("Sprite '" + msg.getIdentifier() + "' Bounce request success.");
        } else if (msg.isEventFor("shake_sprite")) {
            Logger.get().log("Sprite '" + msg.getIdentifier() + "' Shake request success.");
        } else if (msg.isEventFor("move_sprite")) {
            Logger.get().log("Sprite '" + msg.getIdentifier() + "' move request success.");
        } else if (msg.isEventFor("animate_sprite")) {
            Logger.get().log("Sprite '" + msg.getIdentifier() + "' animate request success.");
        } else if (msg.isEventFor("show_group")) {
            Logger.get().log("Group '" + msg.getIdentifier() + "' is visible.");
        } else if (msg.isEventFor("hide_group")) {
            Logger.get().log("Group '" + msg.getIdentifier() + "' is hidden.");
        } else if (msg.isEventFor("show_sprite")) {
            Logger.get().log("Sprite '" + msg.getIdentifier() + "' is visible.");
        } else if (msg.isEventFor("hide_sprite")) {
            Logger.get().log("Sprite '" + msg.getIdentifier() + "' is hidden.");
        } else {
            // The logged text is cut to 5000 characters; a 12000-character message logs its first
            // 5000.
            Logger.get().log("Received unknown msg: " + msg.toJSONString(false).substring(0, Math.min(5000, msg.toJSONString(false).length())), true);
        }
    }

    private void handleConnectionSuccess() {
        // The call order fixes the send order: ping first, whose pong confirms the link, then the
        // sprite and state lists.
        this.addToQueue(new ComMsg("ping"));
        this.addToQueue(new ComMsg("list_sprites"));
        this.addToQueue(new ComMsg("list_states"));
    }

    private String optJsonString(JSONObject json, String key) {
        if (json.containsKey(key)) {
            try {
                return (String) json.get(key);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    private JSONObject optJsonObject(JSONObject json, String key) {
        if (json.containsKey(key)) {
            try {
                return (JSONObject) json.get(key);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public void setUserPort(String keyValue) {
        // Unparsable text is ignored and the port stays as it was; nothing reconnects here.
        try {
            int port = Integer.parseInt(keyValue);
            this.userPort = port;
        } catch (Exception e) {
        }
    }

    public void link(TouchPortalCommunicator tpComm) {
        // The communicator is needed to publish state names from list_states replies.
        this.tpCommRef = tpComm;
    }

    /**
     * Returns true only for a parsed port that differs from the current one. For example, "9321"
     * when already 9321 gives false, and "abc" logs an error and gives false; callers reconnect
     * only on true.
     */
    public boolean updatePort(String newPort) {
        try {
            int port = Integer.parseInt(newPort);
            if (port == this.userPort) return false;
            this.userPort = port;
            return true;
        } catch (Exception e) {
            Logger.get().logError("Error parsing received settings. Port is not a proper port. Port is not updated. Reason: " + e.getMessage());
            return false;
        }
    }

    public void close() {
        // Set first so pending scheduled tasks, listener callbacks and queue sends return early
        // instead of reopening the link.
        isClosed.set(true);
        tpCommRef = null;
        if (wsClient != null) {
            try {
                wsClient.close();
            } catch (Exception e) {
            }
        }
        wsClient = null;
    }

}
