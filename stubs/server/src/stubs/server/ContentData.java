package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the content server (not the real server): what the stand-in knows. Answers come
 * from the data folder (device.json: the record a paired device gets, appCfgs.json,
 * assets/ID.json, playlists/ID.json, schedules/ID.json: a schedule's items, autoPairKeys.json: the
 * keys auto-pairing accepts, files/KEY) and from what devices posted.
 * "{server}" in a JSON file is replaced by the stand-in's own address. Devices are kept by UUID,
 * in memory only.
 */
class ContentData {
    final ObjectMapper json = new ObjectMapper();
    final File dir;
    private final String server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private final Map<String, List<Object>> records = new LinkedHashMap<>();
    private long lastTime;

    ContentData(File dir, String server) {
        this.dir = dir;
        this.server = server;
    }

    /** The JSON file at path in the data folder, or null when there is none. */
    Object read(String path) {
        File file = new File(dir, path);
        if (path.contains("..") || !file.isFile()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return json.readValue(text.replace("{server}", server), Object.class);
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** A playlist with its asset ids replaced by the assets. */
    @SuppressWarnings("unchecked")
    Map<String, Object> playlist(String id) {
        Map<String, Object> playlist = (Map<String, Object>) read("playlists/" + id + ".json");
        if (playlist != null && playlist.get("assets") instanceof List) {
            List<Object> assets = new ArrayList<>();
            for (Object item : (List<Object>) playlist.get("assets")) {
                assets.add(item instanceof String ? read("assets/" + item + ".json") : item);
            }
            playlist.put("assets", assets);
        }
        return playlist;
    }

    Object asset(String id) {
        return read("assets/" + id + ".json");
    }

    /** findAssetById serves assets and playlists alike. */
    Object content(String id) {
        Object asset = asset(id);
        return asset != null ? asset : playlist(id);
    }

    Object scheduleItems(String id) {
        Object items = read("schedules/" + id + ".json");
        return items != null ? items : new ArrayList<>();
    }

    synchronized void record(String kind, String id, Object value) {
        records.computeIfAbsent(kind + "/" + id, k -> new ArrayList<>()).add(value);
    }

    synchronized List<Object> records(String kind, String id) {
        return new ArrayList<>(records.getOrDefault(kind + "/" + id, new ArrayList<>()));
    }

    synchronized Map<String, Object> device(String uuid) {
        return device(uuid, System.currentTimeMillis());
    }

    /**
     * The record as the app gets it at date (ms): the current asset or playlist is put in, or the
     * schedule's item in force then, whose start or end also counts as a change of the record.
     */
    synchronized Map<String, Object> device(String uuid, long date) {
        Map<String, Object> device = devices.get(uuid);
        if (device == null) {
            return null;
        }
        Map<String, Object> view = new LinkedHashMap<>(device);
        if ("playlist".equals(view.get("currentType")) && view.get("currentPlaylistId") != null) {
            view.put("playlist", playlist((String) view.get("currentPlaylistId")));
        } else if ("asset".equals(view.get("currentType")) && view.get("currentAssetId") != null) {
            view.put("asset", asset((String) view.get("currentAssetId")));
        } else if ("schedule".equals(view.get("currentType")) && view.get("currentScheduleId") != null) {
            Map<String, Object> item = itemAt((String) view.get("currentScheduleId"), date);
            view.put("schedule", Map.of("scheduleItems", item != null ? List.of(item) : List.of()));
            view.put("lastUpdatedDate", lastChange((String) view.get("lastUpdatedDate"), (String) view.get("currentScheduleId"), date));
        }
        return view;
    }

    /** The schedule's item whose range holds date, with its asset or playlist put in; null when none. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> itemAt(String scheduleId, long date) {
        for (Object each : (List<Object>) scheduleItems(scheduleId)) {
            Map<String, Object> item = (Map<String, Object>) each;
            Map<String, Object> range = (Map<String, Object>) item.get("range");
            if (range != null && millis(range.get("startDate")) <= date && date < millis(range.get("endDate"))) {
                if ("asset".equals(item.get("type"))) {
                    item.put("asset", asset((String) item.get("assetId")));
                } else if ("playlist".equals(item.get("type"))) {
                    item.put("playlist", playlist((String) item.get("playlistId")));
                }
                return item;
            }
        }
        return null;
    }

    /** The later of updated and the last start or end of one of the schedule's items up to date. */
    @SuppressWarnings("unchecked")
    private String lastChange(String updated, String scheduleId, long date) {
        long last = millis(updated);
        for (Object item : (List<Object>) scheduleItems(scheduleId)) {
            Map<String, Object> range = (Map<String, Object>) ((Map<String, Object>) item).get("range");
            for (String key : new String[]{"startDate", "endDate"}) {
                long change = range != null ? millis(range.get(key)) : 0;
                if (change <= date && change > last) {
                    last = change;
                }
            }
        }
        return last > millis(updated) ? format(last) : updated;
    }

    /** An ISO date in UTC as ms; 0 when there is none. */
    static long millis(Object date) {
        try {
            return Instant.parse(String.valueOf(date)).toEpochMilli();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    /** The v5 answer for the record at date (now when none): flag is true when it changed since lastUpdatedDate. */
    synchronized Map<String, Object> deviceV5(String uuid, String lastUpdatedDate, String date) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> device = device(uuid, date != null ? millis(date) : System.currentTimeMillis());
        boolean changed = device != null && !String.valueOf(device.get("lastUpdatedDate")).equals(lastUpdatedDate);
        answer.put("flag", changed);
        answer.put("data", changed ? device : null);
        answer.put("lastUpdatedDate", device != null ? device.get("lastUpdatedDate") : lastUpdatedDate);
        return answer;
    }

    /** A known UUID gets its record back; a new one an unpaired record with a pairing code. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> register(Map<String, Object> body) {
        String uuid = (String) body.get("UUID");
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        if (!devices.containsKey(uuid)) {
            Map<String, Object> template = (Map<String, Object>) read("device.json");
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("_id", "device-" + code(8).toLowerCase());
            device.put("UUID", uuid);
            device.put("secret", body.get("secret") != null && !"".equals(body.get("secret")) ? body.get("secret") : code(16));
            device.put("pairingCode", code(6));
            device.put("autoPairingUrl", server + "/pair/" + device.get("pairingCode"));
            for (String key : new String[]{"pollingInterval", "heartbeatInterval"}) {
                device.put(key, template.get(key));
            }
            for (String key : new String[]{"tz", "serialNo", "model", "manufacturer", "osVersion", "localAppVersion"}) {
                if (body.get(key) != null) {
                    device.put(key, body.get(key));
                }
            }
            device.put("lastUpdatedDate", now());
            devices.put(uuid, device);
        }
        return device(uuid);
    }

    /**
     * Auto-pairing accepts a key that autoPairKeys.json lists: the device is registered and paired
     * with the sample record. Another key gets no device (null).
     */
    synchronized Map<String, Object> autoPair(Map<String, Object> body) {
        Object keys = read("autoPairKeys.json");
        if (!(keys instanceof List) || !((List<?>) keys).contains(body.get("pairingCode"))) {
            return null;
        }
        Map<String, Object> device = register(body);
        if (device == null) {
            return null;
        }
        devices.get(body.get("UUID")).put("cpuid", body.get("UUID"));
        return pair((String) body.get("UUID"), new LinkedHashMap<>());
    }

    /** Pairs the device found by UUID or pairing code: device.json, then the given fields. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> pair(String uuidOrCode, Map<String, Object> fields) {
        String uuid = find(uuidOrCode);
        if (uuid == null) {
            return null;
        }
        Map<String, Object> changes = new LinkedHashMap<>((Map<String, Object>) read("device.json"));
        changes.putAll(fields);
        return update(uuid, changes);
    }

    synchronized Map<String, Object> unpair(String uuid) {
        Map<String, Object> device = devices.get(uuid);
        if (device == null) {
            return null;
        }
        for (String key : new String[]{"accountId", "currentType", "currentAssetId", "currentPlaylistId", "currentScheduleId"}) {
            device.remove(key);
        }
        device.put("lastUpdatedDate", now());
        return device(uuid);
    }

    /** Merges changes into the record; a key "feature.x" sets x in the record's feature. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> update(String uuid, Map<String, Object> changes) {
        Map<String, Object> device = devices.get(uuid);
        if (device == null) {
            return null;
        }
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            if (change.getKey().startsWith("feature.")) {
                Map<String, Object> feature = (Map<String, Object>) device.computeIfAbsent("feature", k -> new LinkedHashMap<>());
                feature.put(change.getKey().substring("feature.".length()), change.getValue());
            } else {
                device.put(change.getKey(), change.getValue());
            }
        }
        device.put("lastUpdatedDate", now());
        return device(uuid);
    }

    /** Stores what a device posted under kind and merges it into its record. */
    Map<String, Object> post(String kind, String uuid, Map<String, Object> body) {
        record(kind, uuid, body);
        return update(uuid, body);
    }

    synchronized Map<String, Object> heartbeat(String uuid, Map<String, Object> body) {
        if (!devices.containsKey(uuid)) {
            return null;
        }
        Map<String, Object> beat = new LinkedHashMap<>(body);
        beat.put("receivedDate", now());
        record("heartbeats", uuid, beat);
        devices.get(uuid).put("lastHeartBeat", beat.get("receivedDate"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("UUID", uuid);
        return answer;
    }

    synchronized String find(String uuidOrCode) {
        for (Map.Entry<String, Map<String, Object>> device : devices.entrySet()) {
            if (device.getKey().equals(uuidOrCode) || uuidOrCode.equals(device.getValue().get("pairingCode"))) {
                return device.getKey();
            }
        }
        return null;
    }

    private String code(int length) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        return code.toString();
    }

    /** A new time on every call, so that each change gives another lastUpdatedDate. */
    private synchronized String now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return format(lastTime);
    }

    private static String format(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
