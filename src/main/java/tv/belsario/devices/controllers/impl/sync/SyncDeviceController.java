/*
 * Keeps one TCP connection per controller. connect replaces any previous socket and writer under
 * the lock, then opens the socket and starts a reader thread that turns each received line into a
 * SyncMessage for the listeners. send and disconnect only queue work on the single writer thread,
 * so writes and the final close run in call order without blocking the caller.
 */
package tv.belsario.devices.controllers.impl.sync;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.devices.controllers.shared.base.BaseDeviceController;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Logger;

/**
 * The sync channel: one JSON object a line over TCP to the screen's address and service port.
 * Messages are written on a thread of the connection's own, in the order they are sent.
 */
public class SyncDeviceController extends BaseDeviceController {

    private static final String logTag = "SyncDeviceController";

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final String host;
    private final int port;

    private Socket socket;
    private ExecutorService writer;

    public SyncDeviceController(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void connect() throws IOException {
        // The socket is created outside the lock and connected after the lock is released, so the
        // connect, which can take up to 5 seconds, does not block send or disconnect on other
        // threads.
        Socket connection = new Socket();
        synchronized (this) {
            disconnect();
            socket = connection;
            writer = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "sync-writer-" + host + ":" + port);
                thread.setDaemon(true);
                return thread;
            });
        }
        try {
            connection.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            synchronized (this) {
                // Cleans up only if no other connect or disconnect has replaced this socket in the
                // meantime; the failure still reaches the caller.
                if (socket == connection) {
                    disconnect();
                }
            }
            throw e;
        }
        final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        // Each connection gets its own daemon reader thread, and daemon threads do not keep the
        // JVM alive.
        Thread reader = new Thread(() -> read(in), "sync-reader-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
        Logger.i(logTag, "Connected to " + host + ":" + port);
    }

    private void read(BufferedReader in) {
        try {
            String line;
            // The loop stops at end of stream or on a read error, which is also how a close from
            // disconnect ends this thread. A line that is not a valid sync message is logged and
            // skipped.
            while ((line = in.readLine()) != null) {
                try {
                    notifyListeners(SyncMessage.fromJson(new JSONObject(line)));
                } catch (JSONException e) {
                    Logger.w(logTag, "Not a sync message: " + line);
                }
            }
        } catch (IOException e) {
            // the socket was closed
        }
        Logger.i(logTag, "Sync channel to " + host + ":" + port + " closed");
    }

    @Override
    public synchronized void disconnect() {
        if (socket == null) {
            return;
        }
        final Socket closing = socket;
        // Closed after the messages already sent are written.
        writer.execute(() -> close(closing));
        // shutdown lets the queued writes and the close still run, but accepts no new tasks, so
        // the writer thread ends after them.
        writer.shutdown();
        socket = null;
        writer = null;
    }

    private static void close(Socket closing) {
        try {
            closing.close();
        } catch (IOException e) {
            Logger.w(logTag, "Close failed: " + e);
        }
    }

    @Override
    public synchronized void send(JSONObject message) {
        if (socket == null) {
            Logger.w(logTag, "Not connected; dropped " + message);
            return;
        }
        // The socket is captured now, so a write queued before a reconnect still goes to the
        // socket it was queued for.
        final Socket target = socket;
        // Bytes are encoded on the caller's thread, and the trailing newline frames the message
        // for the reader's line-by-line parsing.
        final byte[] line = (message.toString() + "\n").getBytes(StandardCharsets.UTF_8);
        writer.execute(() -> {
            try {
                OutputStream out = target.getOutputStream();
                out.write(line);
                out.flush();
            } catch (IOException e) {
                Logger.w(logTag, "Send failed: " + e);
            }
        });
    }
}
