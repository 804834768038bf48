package vimeo;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Finds the video id of a Vimeo link and, through the video's player config, a progressive file
 * URL that plays natively. parse() blocks on the network and returns null when nothing is found.
 */
public class VimeoUrlParser {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String link;
    public String videoId;

    public VimeoUrlParser(String link) {
        this.link = link;
    }

    public String parse() {
        videoId = findVideoId();
        if (videoId == null) {
            return null;
        }
        Request request = new Request.Builder()
                .url("https://player.vimeo.com/video/" + videoId + "/config")
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONArray files = new JSONObject(response.body().string())
                    .getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
            String url = null;
            int bestHeight = -1;
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                if (file.optInt("height") > bestHeight) {
                    bestHeight = file.optInt("height");
                    url = file.optString("url", null);
                }
            }
            return url;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first all-digit path segment, e.g. 12345 of https://vimeo.com/12345 or
     * https://vimeo.com/event/12345/embed.
     */
    private String findVideoId() {
        if (link == null) {
            return null;
        }
        List<String> segments = Uri.parse(link).getPathSegments();
        for (String segment : segments) {
            if (segment.matches("\\d+")) {
                return segment;
            }
        }
        return link.matches("\\d+") ? link : null;
    }
}
