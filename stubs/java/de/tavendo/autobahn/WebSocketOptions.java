/*
 * Stand-in for de.tavendo.autobahn.WebSocketOptions (the old Autobahn|Android, not served here):
 * io.crossbar.autobahn's options under the old name.
 */
package de.tavendo.autobahn;

public class WebSocketOptions extends io.crossbar.autobahn.websocket.types.WebSocketOptions {
}
