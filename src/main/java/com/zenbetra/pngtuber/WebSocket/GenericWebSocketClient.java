/*
 * Wraps a javax.websocket client connection, passes its open, message, error and close events to
 * one WebSocketEventListener, and sends text asynchronously. connectToServer registers this object
 * as the annotated endpoint with the container. onOpen stores the session and clears the dead
 * flag, while onClose, close and a failed connect set it. While dead, incoming messages are
 * dropped and sendMessage returns false.
 */
package com.zenbetra.pngtuber.WebSocket;

import com.zenbetra.pngtuber.TouchPortal.Logger;

import java.net.URI;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

@ClientEndpoint
public class GenericWebSocketClient {

    /**
     * Volatile because container callbacks write it in onOpen and onClose while other threads read
     * it in sendMessage and close.
     */
    private volatile Session session;
    private WebSocketEventListener eventListener;
    /**
     * Starts false, so messages that arrive before onOpen are still forwarded.
     */
    private volatile boolean isDead = false;

    // Constructors
    public GenericWebSocketClient(WebSocketEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public GenericWebSocketClient(URI endpointURI, WebSocketEventListener eventListener) {
        this.eventListener = eventListener;
        connectToServer(endpointURI);
    }

    // Connection method
    public void connectToServer(URI endpointURI) {
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        try {
            container.connectToServer(this, endpointURI);
        } catch (Exception e) {
            // A failed connect, such as to an unreachable host, is reported to the listener
            // instead of thrown to the caller.
            markAsDead();
            eventListener.onError(e);
        }
    }

    // WebSocket Events
    @OnOpen
    public void onOpen(Session session) {
        this.session = session;
        // Clearing the flag lets the same instance reconnect through connectToServer after it was
        // closed.
        isDead = false;
        eventListener.onOpen();
    }

    @OnMessage
    public void onMessage(String message) {
        if (isDead) {
            return;
        }
        eventListener.onMessage(message);
    }

    @OnError
    public void onError(Session session, Throwable throwable) {
        eventListener.onError(throwable);
    }

    @OnClose
    public void onClose(Session session, CloseReason closeReason) {
        this.session = null;
        markAsDead();
        // The numeric close code is turned into text, so 1000 becomes "1000".
        eventListener.onClose(closeReason.getReasonPhrase(),
                              closeReason.getCloseCode().getCode() + "");
    }

    // Outgoing Message
    public boolean sendMessage(String message) {
        if (isDead) {
            return false; // Client is closed, ignore messages
        }
        if (session != null && session.isOpen()) {
            // Returning true means only that the send was queued; a failed delivery is logged by
            // this callback and never reaches the caller.
            session.getAsyncRemote().sendText(message, result -> {
                if (!result.isOK()) {
                    Logger.get().logError("Error sending WebSocket message: " + result.getException());
                }
            });
            return true;
        } else {
            Logger.get().logError("Could not send WebSocket message. Session is null or not open.");
            return false;
        }
    }

    // Close
    public void close() {
        if (session != null && session.isOpen()) {
            try {
                session.close();
            } catch (Exception e) {
                eventListener.onError(e);
            }
        }
        // Runs even when session.close threw, so later sends always return false.
        session = null;
        markAsDead();
    }

    // Ignoring further messages after close
    public void markAsDead() {
        isDead = true;
    }


}
