package stubs.server;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the content server (not the real server): checks signatures with the stand-in keys
 * of stubs/libmelrizo, each "standin-" and its getter's name. A signature is the hex HMAC-SHA1,
 * under the secret key of its access key id, of the signed values sorted by name: as JSON for the
 * socket handshake, as a query (name=URL-encoded value, joined by "&") for file and usage URLs.
 * An expired signature fails too.
 */
class Signatures {
    private static final Map<String, String> SECRETS = Map.of(
            "standin-accessKeyId", "standin-secretAccessKey",
            "standin-accessKeyIdApiV5", "standin-secretAccessKeyApiV5",
            "standin-accessKeyIdPoP", "standin-secretAccessKeyPoP");

    /** The socket handshake's auth map: UUID and Name "REST_API_WS/" and the app's URL key. */
    static boolean socket(Map<String, Object> auth) {
        Map<String, Object> signed = new TreeMap<>();
        signed.put("AccessKeyId", auth.get("AccessKeyId"));
        signed.put("Expires", auth.get("Expires"));
        signed.put("Name", "REST_API_WS/standin-appUrlKeyApiV5");
        signed.put("UUID", auth.get("UUID"));
        return check(new Gson().toJson(signed), auth.get("AccessKeyId"), auth.get("Expires"), auth.get("Signature"));
    }

    /** A file URL /{bucket}/{key}?AccessKeyId&Expires&Signature. */
    static boolean file(String bucket, String key, Map<String, List<String>> query) {
        Map<String, Object> signed = signed(query);
        signed.put("Bucket", bucket);
        signed.put("Key", key);
        return check(signed, query);
    }

    /** A usage upload URL /api/analytics/{deviceId}/upload?AccessKeyId&Expires&Signature. */
    static boolean usage(String deviceId, Map<String, List<String>> query) {
        Map<String, Object> signed = signed(query);
        signed.put("Name", "/" + deviceId + "/upload");
        return check(signed, query);
    }

    private static Map<String, Object> signed(Map<String, List<String>> query) {
        Map<String, Object> signed = new TreeMap<>();
        signed.put("AccessKeyId", first(query, "AccessKeyId"));
        signed.put("Expires", first(query, "Expires"));
        return signed;
    }

    private static boolean check(Map<String, Object> signed, Map<String, List<String>> query) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> value : signed.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(value.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(value.getValue()), StandardCharsets.UTF_8));
        }
        return check(text.toString(), first(query, "AccessKeyId"), first(query, "Expires"), first(query, "Signature"));
    }

    private static boolean check(String text, Object accessKeyId, Object expires, Object signature) {
        String secret = SECRETS.get(String.valueOf(accessKeyId));
        try {
            if (secret == null || signature == null || Long.parseLong(String.valueOf(expires)) < System.currentTimeMillis()) {
                return false;
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(String.valueOf(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
