package stubs.server;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the content server (not the real server): every HTTP request that is not
 * socket.io. REST under /api/..., control routes under /control/..., and any other GET or HEAD
 * path /{bucket}/{key} serves data/files/{key} (with byte ranges). A usage upload, or a file
 * download signed with an access key id, without a valid signature is refused (403).
 */
@ChannelHandler.Sharable
class HttpRoutes extends ChannelInboundHandlerAdapter {
    private final ContentServer server;
    private final ContentData data;

    HttpRoutes(ContentServer server, ContentData data) {
        this.server = server;
        this.data = data;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (!(msg instanceof FullHttpRequest)) {
            ctx.fireChannelRead(msg);
            return;
        }
        FullHttpRequest request = (FullHttpRequest) msg;
        FullHttpResponse response;
        try {
            response = answer(request);
        } catch (Exception e) {
            response = json(HttpResponseStatus.INTERNAL_SERVER_ERROR, Map.of("error", String.valueOf(e)));
        } finally {
            request.release();
        }
        response.headers().set(HttpHeaderNames.CONNECTION, "close");
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }

    private FullHttpResponse answer(FullHttpRequest request) throws Exception {
        QueryStringDecoder url = new QueryStringDecoder(request.uri());
        List<String> path = new ArrayList<>(Arrays.asList(url.path().replaceFirst("^/", "").split("/")));
        String body = request.content().toString(StandardCharsets.UTF_8);
        if (path.size() > 2 && path.get(0).equals("api") && path.get(1).equals("v5.0")) {
            return rest(path.subList(2, path.size()), url, body);
        } else if (path.size() == 3 && path.get(0).equals("api")) {
            // /api/assets/{id} and /api/playlists/{id} answer a list of one
            Object item = path.get(1).equals("assets") ? data.asset(path.get(2))
                    : path.get(1).equals("playlists") ? data.playlist(path.get(2)) : null;
            return json(HttpResponseStatus.OK, item == null ? List.of() : List.of(item));
        } else if (path.size() == 4 && path.get(0).equals("api") && path.get(1).equals("analytics")) {
            // usage (proof-of-play) upload: /api/analytics/{deviceId}/upload
            if (!Signatures.usage(path.get(2), url.parameters())) {
                return json(HttpResponseStatus.FORBIDDEN, Map.of("error", 403));
            }
            data.record("usage", path.get(2), body);
            return json(HttpResponseStatus.OK, Map.of("success", true));
        } else if (path.size() > 1 && path.get(0).equals("control")) {
            return control(path.subList(1, path.size()), body);
        } else if (path.size() > 1 && (request.method().equals(HttpMethod.GET) || request.method().equals(HttpMethod.HEAD))) {
            String key = String.join("/", path.subList(1, path.size()));
            // a signed download is checked; a plain URL (a web page, a stream) is served as a web host would
            return !url.parameters().containsKey("AccessKeyId") || Signatures.file(path.get(0), key, url.parameters())
                    ? file(key, request) : json(HttpResponseStatus.FORBIDDEN, Map.of("error", 403));
        }
        return json(HttpResponseStatus.NOT_FOUND, Map.of("error", "no route " + url.path()));
    }

    /** The app's routes under /api/v5.0/. */
    @SuppressWarnings("unchecked")
    private FullHttpResponse rest(List<String> path, QueryStringDecoder url, String body) throws Exception {
        String id = path.size() > 1 ? path.get(1) : null;
        Object answer;
        switch (path.get(0)) {
            case "getDeviceByUUID":
                answer = data.deviceV5(id, param(url.parameters(), "lastUpdatedDate"), path.size() > 2 ? path.get(2) : null);
                break;
            case "scheduleItems":
                answer = data.scheduleItems(id);
                break;
            case "appCfgs":
                answer = data.read("appCfgs.json");
                break;
            case "registerDevice":
                answer = data.register(data.json.readValue(body, Map.class));
                break;
            case "autoPairAndroid":
                // a refused key is answered with no device
                return json(HttpResponseStatus.OK, data.autoPair(data.json.readValue(body, Map.class)));
            case "provisionDevice":
                Map<String, Object> cfg = data.json.readValue(body, Map.class);
                data.record("provisions", id, cfg);
                Map<String, Object> fields = new LinkedHashMap<>();
                for (String key : new String[]{"accountId", "currentType", "currentAssetId", "currentPlaylistId", "currentScheduleId", "orientation", "tz"}) {
                    if (cfg.get(key) != null) {
                        fields.put(key, cfg.get(key));
                    }
                }
                answer = data.update(id, fields);
                break;
            case "unpairDevice":
                answer = data.unpair(id);
                break;
            case "updateDeviceFeature":
                answer = data.post("features", id, data.json.readValue(body, Map.class));
                break;
            case "updateDeviceInfo":
                answer = data.post("info", id, data.json.readValue(body, Map.class));
                break;
            case "updateEsperMeta":
                data.record("esper", id, data.json.readValue(body, Map.class));
                answer = data.find(id) == null ? null : Map.of("UUID", id);
                break;
            case "rotateScreen":
                answer = data.update(id, map("orientation", param(form(body), "orientation")));
                break;
            case "updateHeartBeat":
                Map<String, List<String>> form = form(body);
                answer = data.heartbeat(id, map("lastHeartBeat", param(form, "lastHeartBeat"), "hdmiActive", param(form, "hdmiActive")));
                break;
            default:
                answer = null;
        }
        return answer == null ? json(HttpResponseStatus.NOT_FOUND, Map.of("error", "not found"))
                : json(HttpResponseStatus.OK, answer);
    }

    /**
     * POST /control/pair/{uuid or pairing code} (fields to set, e.g. {"currentPlaylistId": "..."}),
     * POST /control/event/{uuid} ({"event": "restapi[assetChange]", "data": {...}}),
     * POST /control/command/{uuid} ({"cmds": [...]}), GET /control/devices/{uuid},
     * GET /control/records/{acks|heartbeats|info|features|usage|provisions|esper}/{id}.
     */
    @SuppressWarnings("unchecked")
    private FullHttpResponse control(List<String> path, String body) throws Exception {
        Map<String, Object> in = body.isEmpty() ? new LinkedHashMap<>() : data.json.readValue(body, Map.class);
        Object answer = null;
        if (path.size() == 2 && path.get(0).equals("pair")) {
            answer = server.pair(path.get(1), in);
        } else if (path.size() == 2 && path.get(0).equals("event")) {
            answer = Map.of("sent", server.push(path.get(1), (String) in.get("event"), in.get("data")));
        } else if (path.size() == 2 && path.get(0).equals("command")) {
            answer = Map.of("sent", server.command(path.get(1), in));
        } else if (path.size() == 2 && path.get(0).equals("devices")) {
            answer = data.device(path.get(1));
        } else if (path.size() == 3 && path.get(0).equals("records")) {
            answer = data.records(path.get(1), path.get(2));
        }
        return answer == null ? json(HttpResponseStatus.NOT_FOUND, Map.of("error", "not found"))
                : json(HttpResponseStatus.OK, answer);
    }

    /** data/files/{key}; "Range: bytes=N-" gets the rest from N. */
    private FullHttpResponse file(String key, FullHttpRequest request) throws Exception {
        File file = new File(data.dir, "files/" + key);
        if (key.contains("..") || !file.isFile()) {
            return json(HttpResponseStatus.NOT_FOUND, Map.of("error", "no file " + key));
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        int from = 0;
        String range = request.headers().get(HttpHeaderNames.RANGE);
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            from = Math.min(bytes.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
        }
        boolean head = request.method().equals(HttpMethod.HEAD);
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                range != null ? HttpResponseStatus.PARTIAL_CONTENT : HttpResponseStatus.OK,
                head ? Unpooled.EMPTY_BUFFER : Unpooled.wrappedBuffer(bytes, from, bytes.length - from));
        if (range != null) {
            response.headers().set(HttpHeaderNames.CONTENT_RANGE, "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        response.headers().set(HttpHeaderNames.CONTENT_LENGTH, bytes.length - from);
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, type(key));
        return response;
    }

    private static String type(String key) {
        String name = key.toLowerCase();
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
    }

    private FullHttpResponse json(HttpResponseStatus status, Object value) throws Exception {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.wrappedBuffer(data.json.writeValueAsBytes(value)));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8");
        response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
        return response;
    }

    private static Map<String, List<String>> form(String body) {
        return new QueryStringDecoder(body, false).parameters();
    }

    /** A map of key, value, ...; values may be null. */
    private static Map<String, Object> map(String... entries) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < entries.length; i += 2) {
            map.put(entries[i], entries[i + 1]);
        }
        return map;
    }

    private static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
