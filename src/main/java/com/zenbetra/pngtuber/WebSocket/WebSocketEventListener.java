/*
 * Callbacks through which GenericWebSocketClient reports connection events and incoming text.
 */
package com.zenbetra.pngtuber.WebSocket;

public interface WebSocketEventListener {
    void onOpen();
    void onMessage(String message);
    void onError(Throwable throwable);
    void onClose(String reason, String code);
}
