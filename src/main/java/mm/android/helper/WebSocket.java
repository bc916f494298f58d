/*
 * Adapts an Autobahn WebSocket connection to a pull-style byte stream. open posts the connect to
 * the given Handler and returns at once. Incoming binary messages are queued by ConnHandler, and
 * recv drains them in arrival order, splitting a message across calls when needed. The connecting
 * flag blocks a second attempt until the connection opens, closes or fails to start.
 */
package mm.android.helper;

import android.os.Handler;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketHandler;
import de.tavendo.autobahn.WebSocketOptions;

import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import mm.android.utils.Utils;

import timber.log.Timber;

public class WebSocket {
	private static final String TAG = Utils.getLogTag(WebSocket.class);

	private final WebSocketConnection conn = new WebSocketConnection();
	private final WebSocketHandler handler = new ConnHandler();
	private final Stack<byte[]> stack = new Stack<>();
	private final Handler mainHandler;

	/**
	 * head is the message being read; headofs counts its bytes already handed out.
	 */
	private byte[] head = null;
	private int headofs = 0;
	private AtomicBoolean connecting = new AtomicBoolean();

	public WebSocket(Handler h) {
		mainHandler = h;
	}

	private boolean isConnecting() {
		return connecting.get();
	}

	private void setConnecting(boolean val) {
		connecting.set(val);
	}

	/**
	 * Always returns 0; the outcome shows up later through opened.
	 */
	public int open(String host, int port) {
		if(isConnecting()) {
			return 0;
		}
		setConnecting(true);
		final WebSocketOptions opt = new WebSocketOptions();
		opt.setReceiveTextMessagesRaw(true);
		final String uri = String.format("ws://%s:%d", host, port);
		// Drops any partly read message from an earlier connection; queued ones are discarded by
		// onClose.
		head = null;
		mainHandler.post(new Runnable () {
				public void run() {
					try {
						conn.connect(uri, handler, opt);
					} catch(Exception ex) {
						setConnecting(false);
					}
				}
			});
		return 0;
	}

	public int close() {
		Timber.d("close: ");
		try {
			if (conn.isConnected()) {
				Timber.d("close: connected");
			}
			conn.disconnect();
			return 0;
		} catch (Exception ex) {
			Timber.e(ex, "close error: ");
		}
		return -1;
	}

	public int send(byte[] send) {
		if(send != null) {
			conn.sendBinaryMessage(send);
			return send.length;
		}
		return 0;
	}

	/**
	 * Never blocks and returns the number of bytes copied, 0 when nothing is queued. With queued
	 * messages of 5 and 10 bytes and an 8-byte buffer, it returns 8 (all 5 plus 3), and the next
	 * call returns the remaining 7.
	 */
	public int recv(byte[] data) {
		int dst_len = data.length;
		int r = 0;

		while((dst_len > 0) && (next_buffer() != null)) {
			int ofs = head.length - headofs;
			int act_len;

			if(ofs < dst_len) {
				act_len = ofs;
			} else {
				act_len = dst_len;
			}

			System.arraycopy(head, headofs, data, r, act_len);
			headofs += act_len;
			r += act_len;
			dst_len -= act_len;
		}

		return r;
	}

	/**
	 * A fully consumed head is dropped before the next message is taken; returns null once
	 * everything is drained.
	 */
	private byte[] next_buffer() {
		if(head != null) {
			if(head.length == headofs) {
				head = null;
			}
		}

		if(head == null && !stack.empty()) {
			// Messages are taken from the bottom of the stack, so the oldest is read first.
			head = stack.remove(0);
			headofs = 0;
		}
		return head;
	}

	public boolean opened() {
		return conn.isConnected();
	}

	private class ConnHandler extends WebSocketHandler {
		@Override
		public void onClose(int code, String reason) {
			super.onClose(code, reason);
			setConnecting(false);
			// Unread messages are discarded when the connection closes.
			stack.clear();
		}

		@Override
		public void onOpen() {
			super.onOpen();
			setConnecting(false);
		}

		public void onBinaryMessage(byte[] payload) {
			stack.add(payload);
		}
	}
}
