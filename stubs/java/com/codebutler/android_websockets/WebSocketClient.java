// Stand-in for the embedded com.codebutler.android_websockets.WebSocketClient, not served here:
// hands each connection on to org.java_websocket's client.
package com.codebutler.android_websockets;

import java.net.URI;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClient {
    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final URI uri;
    private final Listener listener;
    private final Map<String, String> headers = new HashMap<>();
    private volatile org.java_websocket.client.WebSocketClient socket;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
        this.uri = uri;
        this.listener = listener;
        if (extraHeaders != null) {
            for (NameValuePair h : extraHeaders) {
                // Headers go into a map, so when two pairs share a name only the later one is
                // sent, while the embedded client writes every pair as its own header line.
                headers.put(h.getName(), h.getValue());
            }
        }
    }

    /** Starts a fresh socket on its own thread; a failed attempt ends in onError then onDisconnect. */
    public void connect() {
        // org.java_websocket clients are single-use, so each attempt gets a new one.
        socket = new org.java_websocket.client.WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                listener.onDisconnect(code, reason);
            }

            @Override
            public void onError(Exception ex) {
                listener.onError(ex);
            }
        };
        if ("wss".equals(uri.getScheme())) {
            try {
                socket.setSocketFactory(SSLContext.getDefault().getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                // Reported like any failed connect, so the caller may try again.
                listener.onError(e);
                listener.onDisconnect(-1, e.getMessage());
                return;
            }
        }
        socket.connect();
    }

    public void disconnect() {
        if (socket != null) {
            socket.close();
        }
    }

    public boolean isConnected() {
        return socket != null && socket.isOpen();
    }

    public void send(String message) {
        socket.send(message);
    }

    public void send(byte[] data) {
        socket.send(data);
    }
}
