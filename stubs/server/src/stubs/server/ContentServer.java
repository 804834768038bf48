package stubs.server;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.AuthTokenResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.namespace.Namespace;

import io.netty.channel.ChannelPipeline;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Stand-in for the content server (not the real server), for tests and the local start. One port
 * serves socket.io at /ws (the device is the UUID of the handshake auth map, rooms are
 * "deviceId/uuid"), the REST routes under /api/..., the control routes under /control/... and the
 * files of the data folder at /{bucket}/{key}. Devices are kept in memory. The signatures of the
 * socket handshake, signed file downloads and usage uploads are checked ({@link Signatures}).
 *
 * <pre>
 * ContentServer server = new ContentServer(0, new File("stubs/server/data")).start(); // 0: a free port
 * server.url();  // http://127.0.0.1:PORT, for the app's REST, socket and file server settings
 * server.stop();
 * </pre>
 * From a shell: {@code java stubs.server.ContentServer [port [dataDir]]} (defaults 8090,
 * stubs/server/data).
 */
public class ContentServer {
    private final int port;
    private final ContentData data;
    private final SocketIOServer socket;

    public ContentServer(int port, File dataDir) {
        this.port = port != 0 ? port : freePort();
        this.data = new ContentData(dataDir, url());
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(this.port);
        config.setContext("/ws");
        config.setAllowCustomRequests(true);
        config.getSocketConfig().setReuseAddress(true);
        socket = new SocketIOServer(config);
        socket.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "stand-in-http", new HttpRoutes(ContentServer.this, data));
            }
        });
        listen();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        ContentServer server = new ContentServer(port, dataDir).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("content server stand-in at " + server.url() + " (data " + dataDir + ")");
    }

    public ContentServer start() {
        socket.start();
        return this;
    }

    /** Closes the port at once; netty's threads end some seconds later, in the background. */
    public void stop() {
        new Thread(socket::stop, "content-server-stop").start();
    }

    public int port() {
        return port;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Pairs the device (by UUID or pairing code) with device.json and fields; tells it deviceChange. */
    public Map<String, Object> pair(String uuidOrCode, Map<String, Object> fields) {
        Map<String, Object> device = data.pair(uuidOrCode, fields);
        if (device != null) {
            push((String) device.get("UUID"), "restapi[deviceChange]", new LinkedHashMap<>());
        }
        return device;
    }

    /** Sends event with payload to the device's sockets; gives how many got it. */
    public int push(String uuid, String event, Object payload) {
        List<SocketIOClient> clients = clients(uuid);
        for (SocketIOClient client : clients) {
            client.sendEvent(event, payload != null ? payload : new LinkedHashMap<>());
        }
        return clients.size();
    }

    /** Sends restapi[commandExecution] ({"cmds": [...]}); each ack is kept under records("acks", uuid). */
    public int command(String uuid, Map<String, Object> commands) {
        List<SocketIOClient> clients = clients(uuid);
        for (SocketIOClient client : clients) {
            client.sendEvent("restapi[commandExecution]", new AckCallback<Object>(Object.class) {
                @Override
                public void onSuccess(Object result) {
                    data.record("acks", uuid, result);
                }
            }, commands);
        }
        return clients.size();
    }

    /** What devices sent: kind acks, heartbeats, info, features, usage, provisions or esper. */
    public List<Object> records(String kind, String id) {
        return data.records(kind, id);
    }

    /** The device record as the app gets it, or null. */
    public Map<String, Object> device(String uuid) {
        return data.device(uuid);
    }

    private List<SocketIOClient> clients(String uuid) {
        List<SocketIOClient> clients = new ArrayList<>();
        for (SocketIOClient client : socket.getAllClients()) {
            boolean inRoom = client.getAllRooms().stream().anyMatch(room -> room.endsWith("/" + uuid));
            if (uuid.equals(client.get("UUID")) || inRoom) {
                clients.add(client);
            }
        }
        return clients;
    }

    @SuppressWarnings("unchecked")
    private void listen() {
        SocketIONamespace main = socket.getNamespace(Namespace.DEFAULT_NAME);
        main.addAuthTokenListener((auth, client) -> {
            if (!(auth instanceof Map) || !Signatures.socket((Map<String, Object>) auth)) {
                return new AuthTokenResult(false, Map.of("error", 403));
            }
            client.set("UUID", String.valueOf(((Map<String, Object>) auth).get("UUID")));
            return AuthTokenResult.AuthTokenResultSuccess;
        });
        socket.addEventListener("restapi[join]", Object.class, (client, rooms, ack) -> rooms(rooms).forEach(client::joinRoom));
        socket.addEventListener("restapi[leave]", Object.class, (client, rooms, ack) -> rooms(rooms).forEach(client::leaveRoom));
        answer("restapi[getDeviceByUUIDAndDate]", (uuid, in) -> data.deviceV5(uuid, (String) in.get("lastUpdatedDate"), (String) in.get("date")));
        answer("restapi[findAssetById]", (uuid, in) -> data.content((String) in.get("_id")));
        answer("restapi[findScheduleItemsByIdAndDate]", (uuid, in) -> data.scheduleItems((String) in.get("_id")));
        answer("restapi[updateHeartBeat]", data::heartbeat);
        answer("restapi[updateDeviceInfo]", (uuid, in) -> data.post("info", uuid, in));
        answer("restapi[updateDeviceFeature]", (uuid, in) -> data.post("features", uuid, in));
        answer("restapi[rotateScreen]", data::update);
        answer("restapi[unpairDevice]", (uuid, in) -> data.unpair(uuid));
    }

    /** A request from a device, answered through its ack ({} when there is nothing). */
    @SuppressWarnings("unchecked")
    private void answer(String event, BiFunction<String, Map<String, Object>, Object> handler) {
        socket.addEventListener(event, Object.class, (client, in, ack) -> {
            Map<String, Object> request = in instanceof Map ? (Map<String, Object>) in : new LinkedHashMap<>();
            Object answer = handler.apply(client.get("UUID"), request);
            if (ack.isAckRequested()) {
                ack.sendAckData(answer != null ? answer : new LinkedHashMap<>());
            }
        });
    }

    /** "deviceId/uuid", a list of them, or a list sent as its string "[a/b, c/d]". */
    private static List<String> rooms(Object rooms) {
        if (rooms instanceof List) {
            List<String> names = new ArrayList<>();
            ((List<?>) rooms).forEach(room -> names.add(String.valueOf(room)));
            return names;
        }
        String text = String.valueOf(rooms);
        return text.startsWith("[") ? Arrays.asList(text.substring(1, text.length() - 1).split(",\\s*")) : List.of(text);
    }

    private static int freePort() {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
