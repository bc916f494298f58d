/*
 * Stand-in for de.tavendo.autobahn.WebSocketConnection (the old Autobahn|Android, not served here):
 * the members helper.WebSocket calls, handing the work on to io.crossbar.autobahn's WebSocketConnection.
 */
package de.tavendo.autobahn;

public class WebSocketConnection extends io.crossbar.autobahn.websocket.WebSocketConnection {

    public void disconnect() {
        sendClose();
    }

    public void sendBinaryMessage(byte[] payload) {
        sendMessage(payload, true);
    }
}
