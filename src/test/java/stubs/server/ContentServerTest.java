package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContentServerTest {

    @Test
    public void pairedDeviceIsAnsweredThroughSocketAndRest() throws Exception {
        ContentServer server = new ContentServer(0, new File("stubs/server/data")).start();
        Socket socket = null;
        try {
            JSONObject registered = new JSONObject(http("POST", server.url() + "/api/v5.0/registerDevice", "{\"UUID\":\"uuid-1\"}"));
            assertFalse(registered.has("accountId"));

            JSONObject paired = new JSONObject(http("POST", server.url() + "/control/pair/" + registered.getString("pairingCode"), "{}"));
            assertEquals("uuid-1", paired.getString("UUID"));

            socket = IO.socket(server.url(), IO.Options.builder().setPath("/ws").setTransports(new String[]{"websocket"})
                    .setAuth(Collections.singletonMap("UUID", "uuid-1")).build());
            Socket client = socket;
            JSONObject request = new JSONObject().put("date", "2024-01-01").put("lastUpdatedDate", "");
            CompletableFuture<Object> answer = new CompletableFuture<>();
            socket.on(Socket.EVENT_CONNECT, args -> client.emit("restapi[getDeviceByUUIDAndDate]", request, (Ack) reply -> answer.complete(reply[0])));
            socket.connect();
            JSONObject byEvent = (JSONObject) answer.get(10, TimeUnit.SECONDS);
            assertTrue(byEvent.getBoolean("flag"));
            assertEquals("playlist-sample", byEvent.getJSONObject("data").getJSONObject("playlist").getString("_id"));

            JSONObject byRest = new JSONObject(http("GET", server.url() + "/api/v5.0/getDeviceByUUID/uuid-1/2024-01-01", null));
            assertEquals("account-sample", byRest.getJSONObject("data").getString("accountId"));
        } finally {
            if (socket != null) {
                socket.close();
            }
            server.stop();
        }
    }

    private static String http(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
