// A stand-in for a TV running the Belsario receiver app, for tests and the example on this
// machine. It serves the sync channel (one JSON object a line over TCP) on 127.0.0.1 and publishes
// itself as a Cast route in the MediaRouter replacement (stubs/androidx/mediarouter).
package tv.belsario.stubs;

import android.os.Bundle;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a play with video_status LOADING then PLAYING for that guid and title; prints and keeps
 * every message it gets.
 */
public class ScreenStandIn {

    private final String friendlyName;
    private final String modelName;
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private MediaRouter.RouteInfo route;

    public ScreenStandIn(String friendlyName, String modelName) {
        this.friendlyName = friendlyName;
        this.modelName = modelName;
    }

    public ScreenStandIn start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = new ServerSocket(0, 10, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "screen-stand-in-" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();

        String id = "stand-in-" + getPort();
        Bundle extras = new Bundle();
        new CastDevice(id, loopback, friendlyName, modelName, "1.0", getPort()).putInBundle(extras);
        route = MediaRouter.addRoute("cast:" + id, extras);
        System.out.println("[screen " + friendlyName + "] listening on 127.0.0.1:" + getPort());
        return this;
    }

    public void stop() {
        if (route != null) {
            MediaRouter.removeRoute(route);
            route = null;
        }
        try {
            if (server != null) {
                server.close();
            }
            for (Socket client : clients) {
                client.close();
            }
        } catch (IOException e) {
            System.out.println("[screen " + friendlyName + "] close failed: " + e);
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public List<JSONObject> getReceived() {
        return received;
    }

    private void acceptLoop() {
        try {
            while (true) {
                final Socket client = server.accept();
                clients.add(client);
                Thread reader = new Thread(() -> serve(client), "screen-stand-in-client");
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException e) {
            // the server socket was closed by stop()
        }
    }

    private void serve(Socket client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = client.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("[screen " + friendlyName + "] got " + line);
                JSONObject message = new JSONObject(line);
                received.add(message);
                if ("play".equals(message.optString("type"))) {
                    for (String status : new String[]{"LOADING", "PLAYING"}) {
                        out.write(videoStatus(status, message).getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
            }
        } catch (IOException | JSONException e) {
            System.out.println("[screen " + friendlyName + "] connection ended: " + e);
        } finally {
            clients.remove(client);
        }
    }

    private static String videoStatus(String status, JSONObject play) throws JSONException {
        JSONObject captions = new JSONObject().put("enabled", false).put("language", "");
        return new JSONObject()
                .put("type", "video_status")
                .put("videoStatus", status)
                .put("guid", play.optString("guid"))
                .put("title", play.optString("title"))
                .put("subTitle", "")
                .put("imageUrl", "")
                .put("isLive", false)
                .put("position", 0)
                .put("duration", 0)
                .put("adPosition", 0)
                .put("adDuration", 0)
                .put("closedCaptions", captions)
                + "\n";
    }
}
