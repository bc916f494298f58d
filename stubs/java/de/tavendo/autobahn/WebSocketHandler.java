/*
 * Stand-in for de.tavendo.autobahn.WebSocketHandler (the old Autobahn|Android, not served here):
 * io.crossbar.autobahn's handler, with binary messages passed to onBinaryMessage.
 */
package de.tavendo.autobahn;

import io.crossbar.autobahn.websocket.WebSocketConnectionHandler;

public class WebSocketHandler extends WebSocketConnectionHandler {

    @Override
    public void onMessage(byte[] payload, boolean isBinary) {
        // Text messages are dropped here; the old Autobahn handler passes them to onTextMessage.
        if (isBinary) {
            onBinaryMessage(payload);
        }
    }

    public void onBinaryMessage(byte[] payload) {
    }
}
