/*
 * Keeps one Socket.IO connection to a server chosen by ServerSelector, signs the handshake, and
 * turns request methods into RxJava Singles that the server's ack or a timeout completes. Socket
 * callbacks are reposted to the main thread and then act on shared state (uuid, rooms, listeners,
 * reconnect flags). Every handler does nothing once uuid is null. Library reconnection is off;
 * instead, a disconnect or connect error schedules a Backoff-delayed timer that calls
 * connectSocket again. Incoming commands are fanned out to SocketListeners and answered through
 * the event's Ack, and emits fail until connect has produced a connected socket.
 */
package app.socket;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import api.ApiService;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.melrizo.player.util.AppConfig2;
import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.vo.ApiSecure;
import com.melrizo.player.vo.CommandExecution;
import com.melrizo.player.vo.CommandExecutionRs232;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.StorageStat;
import com.melrizo.player.vo.UpdateDeviceFeature;
import com.melrizo.player.vo.WSServer;

import io.socket.client.Ack;
import io.socket.client.AckWithTimeout;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implement socket client for remote device control
 */
public class SocketClient implements SocketApi {

    /**
     * Handshake timeout in milliseconds, passed to IO.Options.setTimeout.
     */
    private final int connectTimeout = 30000;
    /**
     * Integer.MAX_VALUE; scheduleReconnect resets the backoff only once its attempt count reaches
     * this.
     */
    private final int maxAttempts = 2147483647;
    private final AppConfig2 appConfig;
    private final ApiService schedulers;
    private final ServerSelector serverSelector;
    private final List<SocketListener> listeners = new ArrayList<>();
    /**
     * Delays start at 1000 ms and double up to a 5000 ms cap (1000, 2000, 4000, 5000, ...). Each
     * delay is moved by up to half its value through jitter and then clamped back into [1000,
     * 5000].
     */
    private final Backoff backoff = new Backoff().withMinDelay(1000).withMaxDelay(5000).withJitter(0.5);
    /**
     * Maps uuid to deviceId, so each uuid has at most one room and rejoinRooms can resend every
     * join after a new connection.
     */
    private final Map<String, String> rooms = new HashMap<>();
    private final Gson mapper = new Gson();
    private Socket socket;
    private String deviceId;
    private String uuid;
    /**
     * Server of the latest attempt; its url is credited by recordSuccess or recordFailure when the
     * outcome arrives.
     */
    private WSServer wsServer;
    private Disposable reconnectTimer;
    /**
     * True while a reconnect timer is pending, so repeated disconnect or error events do not stack
     * timers.
     */
    private boolean reconnecting;
    /**
     * Milliseconds each emit waits for an ack; applyConfig replaces it with socketTimeout × 1000,
     * so 15 becomes 15000.
     */
    private int emitTimeout = 10000;

    public SocketClient(AppConfig2 appConfig, ApiService schedulers, ServerSelector serverSelector) {
        this.appConfig = appConfig;
        this.schedulers = schedulers;
        this.serverSelector = serverSelector;
    }

    /**
     * off() removes every handler, so late events from the old socket cannot reach this client.
     * Nulling the field makes isConnected false.
     */
    private void disconnectSocket() {
        if (socket != null) {
            socket.disconnect();
            socket.off();
            socket = null;
        }
    }

    /**
     * Always tears down the previous socket first. If no server is available, nothing is created,
     * and because no error event fires, no retry is scheduled.
     */
    private void connectSocket(String uuid) {
        try {
            disconnectSocket();
            WSServer server = serverSelector.selectServer();
            if (server == null) {
                return;
            }
            this.wsServer = server;
            this.uuid = uuid;
            // Only the websocket transport is used, and the library's own reconnection is disabled
            // because scheduleReconnect drives retries. The auth map is signed again on every
            // attempt.
            IO.Options option = IO.Options.builder()
                    .setPath(wsServer.wsPath)
                    .setTransports(new String[]{"websocket"}).setAuth(signedAuth(uuid)).setReconnection(false)
                    .setTimeout(connectTimeout)
                    .build();
            socket = IO.socket(wsServer.url, option);
            // Handlers are attached before connect() so no early event is missed.
            socket.on("connect", args -> onConnected(args));
            socket.on("connect_error", args -> onConnectErrorEvent(args));
            socket.on("disconnect", args -> onDisconnectEvent(args));
            socket.on("restapi[deviceChange]", args -> onDeviceChangeEvent(args));
            socket.on("restapi[assetChange]", args -> onAssetChangeEvent(args));
            socket.on("restapi[commandExecution]", args -> onCommandEvent(args));
            socket.connect();

            // Record socket total connect
            serverSelector.recordTotal(wsServer.url);
        } catch (Exception e) {
            // Failures are logged and swallowed, and no reconnect is scheduled from here.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * UUID is always present. Signature, Expires and AccessKeyId are added only if signing
     * succeeds; otherwise the map holds just the UUID.
     */
    private Map signedAuth(String uuid) {
        Map<String, String> result = new HashMap<>();
        result.put("UUID", uuid);
        try {
            Map<String, String> params = new HashMap<>();
            params.put("Name", "REST_API_WS/" + appConfig.apiSuffix);
            params.put("UUID", uuid);
            ApiSecure signature = SignatureUtil.buildSignedParams(appConfig.accessKeyIdApiV5, appConfig.secretAccessKeyApiV5, params);
            result.put("Signature", signature.signature);
            result.put("Expires", String.valueOf(signature.expires));
            result.put("AccessKeyId", signature.accessKeyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posting to the main thread makes every handler that touches shared fields run on one thread.
     */
    private void onConnected(Object... args) {
        AppUtils.postOnMainThread(() -> handleConnected());
    }

    private void onConnectError(Object... args) {
        handleConnectError(args);
    }

    private void onConnectErrorEvent(Object... args) {
        AppUtils.postOnMainThread(() -> onConnectError(args));
    }

    private void onDisconnectEvent(Object... args) {
        AppUtils.postOnMainThread(() -> handleDisconnect());
    }

    private void onDeviceChangeEvent(Object... args) {
        AppUtils.postOnMainThread(() -> handleDeviceChange());
    }

    private void onAssetChange(Object... args) {
        handleAssetChange(args);
    }

    private void onAssetChangeEvent(Object... args) {
        AppUtils.postOnMainThread(() -> onAssetChange(args));
    }

    private void onCommand(Object... args) {
        handleCommands(args);
    }

    private void onCommandEvent(Object... args) {
        AppUtils.postOnMainThread(() -> onCommand(args));
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.connected();
    }

    /**
     * When the socket is not connected, the emitter fails at once instead of queueing. Otherwise
     * EmitAck completes it with the ack arguments or fails it after emitTimeout.
     */
    private void emitWithAck(String type, JSONObject data, SingleEmitter callback) {
        if (socket != null && socket.connected()) {
            EmitAck ack = new EmitAck(this, emitTimeout, type, callback);
            if (data != null) {
                socket.emit(type, data, ack);
            } else {
                socket.emit(type, ack);
            }
        } else {
            callback.onError(new Exception("Socket isn't connected"));
        }
    }

    @Override
    public void clearDevice(String fromDeviceId) {
        if (fromDeviceId.equals(this.deviceId)) {
            this.deviceId = null;
            this.uuid = null;
            stopReconnect();
            disconnectSocket();
        }
    }

    @Override
    public void applyConfig(DeviceConfig config) {
        serverSelector.applyConfig(config);
        // A zero or negative socketTimeout keeps the previous emit timeout.
        if (config.socketTimeout > 0) {
            emitTimeout = config.socketTimeout * 1000;
        }
    }

    @Override
    public void joinRoom(String deviceId, String uuid) {
        // The room is stored even when offline so rejoinRooms sends it on the next connect; a
        // second join for the same uuid replaces its deviceId.
        rooms.put(uuid, deviceId);
        if (socket != null && socket.connected()) {
            socket.emit(Event.join, deviceId + "/" + uuid);
        }
    }

    @Override
    public Single<JSONObject> getDeviceSince(String info, String date) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The first argument is sent under "date" and the second under "lastUpdatedDate".
            jsonObject.put("date", info);
            jsonObject.put("lastUpdatedDate", date);
            return emit(Event.getDeviceByUUIDAndDate, jsonObject).map(given -> toJsonObject((Object[]) given));
        } catch (JSONException e) {
            return Single.error(e);
        }
    }

    @Override
    public Single<JSONObject> unpairDevice() {
        // Null data makes emitWithAck send the event with the ack only.
        JSONObject jsonObject = null;
        return emit(Event.unpairDevice, jsonObject).map(given -> toJsonObject((Object[]) given));
    }

    @Override
    public void removeListener(SocketListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Single<JSONObject> rotateScreen(String orientation) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orientation", orientation);
            return emit(Event.rotateScreen, jsonObject).map(given -> toJsonObject((Object[]) given));
        } catch (JSONException e) {
            return Single.error(e);
        }
    }

    @Override
    public void addListener(SocketListener listener) {
        // Duplicates are ignored so a listener is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private Single<Object[]> emit(String event, JSONObject data) {
        // Single.create is lazy: nothing is sent until subscription, and each subscription emits
        // again.
        return Single.create(callback -> {
            emitWithAck(event, data, callback);
        });
    }

    @Override
    public Single<JSONObject> updateDeviceInfo(DeviceInfo deviceInfo) {
        try {
            return emit(Event.updateDeviceInfo, deviceInfo.toJSONObject()).map(given -> toJsonObject((Object[]) given));
        } catch (JSONException e) {
            return Single.error(e);
        }
    }

    @Override
    public Single<JSONObject> updateDeviceFeature(UpdateDeviceFeature feature) {
        try {
            return emit(Event.updateDeviceFeature, feature.toJSONObject()).map(given -> toJsonObject((Object[]) given));
        } catch (JSONException e) {
            return Single.error(e);
        }
    }

    @Override
    public Single<JSONObject> findAssetById(String iterableId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Field.ID, iterableId);
            return emit(Event.findAssetById, jsonObject).map(given -> toJsonObject((Object[]) given));
        } catch (JSONException e) {
            return Single.error(e);
        }
    }

    @Override
    public void leaveRoom(String uuid) {
        // Unknown uuids are ignored. The room is forgotten even when offline, so it will not be
        // rejoined.
        if (rooms.containsKey(uuid)) {
            String deviceId = rooms.get(uuid);
            rooms.remove(uuid);
            if (socket != null && socket.connected()) {
                socket.emit(Event.leave, deviceId + "/" + uuid);
            }
        }
    }

    @Override
    public void connect(String deviceId, String uuid) {
        // deviceId is always updated, but an already connected socket is kept along with its
        // earlier uuid. Otherwise any pending timer is cancelled and the backoff reset before a
        // fresh attempt.
        this.deviceId = deviceId;
        if (!isConnected()) {
            stopReconnect();
            connectSocket(uuid);
        }
    }

    @Override
    public Single<JSONObject> updateHeartBeat(boolean hdmi) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The HDMI state is sent as the string "Y" or "N", not a boolean.
            jsonObject.put("hdmiActive", hdmi ? "Y" : "N");
            return emit(Event.updateHeartBeat, jsonObject).map(given -> toJsonObject((Object[]) given));
        } catch (JSONException e) {
            return Single.error(e);
        }
    }

    @Override
    public Single<JSONArray> findScheduleItems(String iterableId, String date) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Field.ID, iterableId);
            jsonObject.put("date", date);
            return emit(Event.findScheduleItems, jsonObject).map(given -> toJsonArray((Object[]) given));
        } catch (JSONException e) {
            return Single.error(e);
        }
    }

    /**
     * The first ack argument must be a JSONArray. Any exception here, including an empty args
     * array, becomes the Single's error through map.
     */
    private JSONArray toJsonArray(Object... args) throws JSONException {
        if (args[0] instanceof JSONArray) {
            return (JSONArray) args[0];
        } else {
            throw new JSONException("Data invalid");
        }
    }

    /**
     * An array reply yields its first element, so an ack of [{a},{b}] gives {a}. An empty array
     * makes getJSONObject(0) throw JSONException.
     */
    private JSONObject toJsonObject(Object... args) throws JSONException {
        if (args[0] instanceof JSONObject) {
            return (JSONObject) args[0];
        } else if (args[0] instanceof JSONArray) {
            return ((JSONArray) args[0]).getJSONObject(0);
        } else {
            throw new JSONException("Data invalid");
        }
    }

    private void handleAssetChange(Object... args) {
        if (uuid == null) {
            return;
        }
        try {
            JSONObject jsonObject = toJsonObject(args);
            String iterableId = jsonObject.optString(Field.ID);
            // Payloads without a non-empty _id notify no one.
            if (!TextUtils.isEmpty(iterableId)) {
                for (SocketListener listener : listeners) {
                    listener.onAssetChanged(iterableId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleCommands(Object... args) {
        if (uuid == null) {
            return;
        }
        try {
            // The server must send the payload object and an Ack. With fewer arguments nothing
            // happens, and a wrong type is caught by the cast and logged.
            if (args.length > 1) {
                JSONObject json = (JSONObject) args[0];
                Ack ack = (Ack) args[1];
                JSONArray commands = json.optJSONArray("cmds");
                if (commands != null) {
                    // Each command in cmds is answered through the same ack, and an unknown type
                    // is answered with RESPONSE_ERROR.
                    for (int i = 0; i < commands.length(); i++) {
                        JSONObject obj = commands.optJSONObject(i);
                        CommandExecution command = mapper.fromJson(obj.toString(), CommandExecution.class);
                        if (CommandExecution.TYPE_REFRESH_APP.equals(command.commandType)) {
                            refreshApp(uuid, ack);
                        } else if (CommandExecution.TYPE_GET_STORAGE.equals(command.commandType)) {
                            reportStorage(uuid, ack);
                        } else if (CommandExecution.TYPE_RS232.equals(command.commandType)) {
                            handleRs232(uuid, ack, command.value);
                        } else if (CommandExecution.TYPE_HDMI_CEC.equals(command.commandType)) {
                            handleHdmiCec(uuid, ack, command.command);
                        } else {
                            sendAck(ack, uuid, CommandExecution.RESPONSE_ERROR);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleConnectError(Object... args) {
        if (uuid == null) {
            return;
        }
        for (Object obj : args) {
            if (obj instanceof Throwable) {
                Throwable error = (Throwable) obj;
            }
        }
        // A retry is scheduled before the attempted server is charged with the failure and
        // listeners hear of the disconnect.
        scheduleReconnect();
        if (wsServer != null) {
            serverSelector.recordFailure(wsServer.url);
        }
        for (SocketListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    private void handleConnected() {
        if (uuid == null) {
            return;
        }
        // Cancelling the timer also resets the backoff, so the next outage starts again at 1000
        // ms.
        stopReconnect();
        // A fresh socket has had no joins sent, so every stored room is joined again.
        rejoinRooms();
        if (wsServer != null) {
            serverSelector.recordSuccess(wsServer.url);
        }
        for (SocketListener listener : listeners) {
            listener.onConnected();
        }
    }

    private void handleDeviceChange() {
        if (uuid == null) {
            return;
        }
        for (SocketListener listener : listeners) {
            listener.onDeviceChanged();
        }
    }

    private void handleDisconnect() {
        if (uuid == null) {
            return;
        }
        // Unlike a connect error, a disconnect after a successful connection records no failure
        // against the server.
        scheduleReconnect();
        for (SocketListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    private void reportStorage(String uuid, Ack ack) {
        JSONObject data = new JSONObject();
        try {
            // With no storage stat, 0 used and 0 free are reported; values are sent as decimal
            // strings.
            StorageStat storage = AppUtils.getCacheStorageStat();
            long used = 0;
            long free = 0;
            if (storage != null) {
                used = storage.used;
                free = storage.available;
            }
            data.put("UUID", uuid);
            data.put("value", String.valueOf(used));
            data.put("free_value", String.valueOf(free));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ack is called even if building the data failed, carrying whatever fields were added.
        ack.call(data);
    }

    private void refreshApp(String uuid, Ack ack) {
        for (SocketListener listener : listeners) {
            // The first listener that returns true claims the command and replies later through
            // the callback with its string. If none returns true, no ack is sent.
            if (listener.onRefreshApp(data -> replyAck(ack, uuid, (String) data))) {
                break;
            }
        }
    }

    private void replyAck(Ack ack, String uuid, String value) {
        sendAck(ack, uuid, value);
    }

    private void replyResult(Ack ack, String uuid, Boolean success) {
        String result = success ? CommandExecution.RESPONSE_OK : CommandExecution.RESPONSE_ERROR;
        sendAck(ack, uuid, result);
    }

    private void handleHdmiCec(String uuid, Ack ack, String command) {
        if (CommandExecution.HDMI_CEC_ON.equals(command) || CommandExecution.HDMI_CEC_OFF.equals(command)) {
            for (SocketListener listener : listeners) {
                // The ack is sent with RESPONSE_OK after each listener call until one returns
                // true. With no listeners nothing is acked; true means ON.
                boolean handled = listener.onHdmiCec(CommandExecution.HDMI_CEC_ON.equals(command));
                sendAck(ack, uuid, CommandExecution.RESPONSE_OK);
                if (handled) {
                    break;
                }
            }
        } else {
            sendAck(ack, uuid, CommandExecution.RESPONSE_ERROR);
        }
    }

    private void handleRs232(String uuid, Ack ack, String data) {
        try {
            // command.value must be a JSON string; if it fails to parse, the error is logged and
            // no ack is sent.
            JSONObject json = new JSONObject(data);
            CommandExecutionRs232 command = mapper.fromJson(json.toString(), CommandExecutionRs232.class);
            // A missing port or empty data list is rejected before any listener sees it.
            if (command.externalCom == null || command.data == null || command.data.isEmpty()) {
                sendAck(ack, uuid, CommandExecution.RESPONSE_ERROR);
            } else {
                for (SocketListener listener : listeners) {
                    if (listener.onRs232(command.externalCom, command.data,
                            result -> replyResult(ack, uuid, (Boolean) result))) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleReconnect() {
        // With maxAttempts at Integer.MAX_VALUE, this branch is reached only after that many
        // delays; a call that resets schedules no timer.
        if (backoff.getAttempts() >= maxAttempts) {
            backoff.reset();
        } else if (!reconnecting) {
            long delay = backoff.nextDelay();
            reconnecting = true;
            // The timer runs on the ApiService scheduler, and onReconnectTick is posted to the
            // main thread.
            reconnectTimer = Single.timer(delay, TimeUnit.MILLISECONDS).subscribeOn(schedulers.scheduler())
                    .subscribe(given -> AppUtils.postOnMainThread(() -> onReconnectTick(given)));
        }
    }

    private void onReconnectTick(Long given) {
        // stopReconnect clears the flag, so a tick that reaches the main thread after cancellation
        // is ignored.
        if (reconnecting) {
            reconnecting = false;
            if (uuid != null && !isConnected()) {
                // The uuid is checked because clearDevice may have run while the timer was
                // pending.
                connectSocket(uuid);
            }
        }
    }

    /**
     * All rooms are sent in one join event as a JSONArray of "deviceId/uuid" strings, whereas
     * joinRoom sends a single string. The socket is non-null here because this runs from the
     * connect handler.
     */
    private void rejoinRooms() {
        List<String> rooms = new ArrayList<>();
        for (Map.Entry<String, String> entry : this.rooms.entrySet()) {
            String room = entry.getValue() + "/" + entry.getKey();
            rooms.add(room);
        }
        if (!rooms.isEmpty()) {
            socket.emit(Event.join, new JSONArray(rooms));
        }
    }

    private void stopReconnect() {
        // Resets the flag, cancels the pending timer and restarts the backoff delays from the
        // minimum.
        reconnecting = false;
        if (reconnectTimer != null) {
            reconnectTimer.dispose();
            reconnectTimer = null;
        }
        backoff.reset();
    }

    /**
     * Every command reply has the shape {"UUID": uuid, "value": message}.
     */
    private void sendAck(Ack ack, String uuid, String message) {
        JSONObject data = new JSONObject();
        try {
            data.put("UUID", uuid);
            data.put("value", message);
            ack.call(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Event names used for both emits and room joins.
     */
    private interface Event {
        String join = "restapi[join]";
        String leave = "restapi[leave]";
        String findAssetById = "restapi[findAssetById]";
        String findScheduleItems = "restapi[findScheduleItemsByIdAndDate]";
        String getDeviceByUUIDAndDate = "restapi[getDeviceByUUIDAndDate]";
        String updateHeartBeat = "restapi[updateHeartBeat]";
        String updateDeviceInfo = "restapi[updateDeviceInfo]";
        String updateDeviceFeature = "restapi[updateDeviceFeature]";
        String unpairDevice = "restapi[unpairDevice]";
        String rotateScreen = "restapi[rotateScreen]";
    }

    private interface Field {
        /**
         * Key used for the identifier in request payloads and asset-change events.
         */
        String ID = "_id";
    }

    /**
     * Bridges a Socket.IO ack with a timeout to an RxJava emitter. The whole argument array is
     * passed on, and toJsonObject or toJsonArray unpacks it.
     */
    static class EmitAck extends AckWithTimeout {
        final SocketClient owner;
        final String event;
        final SingleEmitter callback;

        EmitAck(SocketClient client, long timeout, String event, SingleEmitter callback) {
            super(timeout);
            this.owner = client;
            this.event = event;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object... args) {
            callback.onSuccess(args);
        }

        @Override
        public void onTimeout() {
            callback.onError(new Exception("Emit timeout"));
        }
    }
}
