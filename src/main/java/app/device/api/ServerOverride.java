package app.device.api;

import AppResources.StringIds;

import android.content.Context;

/**
 * Server environment of the beta (type 2) and QA (type 3) server configs, in place of the
 * production servers: its socket server, file server and bucket, and its screen share page.
 */
public class ServerOverride {
    public final String name;
    public final String url;
    public final String serverUrl;
    public final String bucketName;
    public final String screenShareUrl;

    private ServerOverride(String config) {
        String[] values = config.split(",");
        name = values[0];
        url = values[1];
        serverUrl = values[2];
        bucketName = values[3];
        screenShareUrl = values[4];
    }

    public static ServerOverride forServerType2(Context context) {
        return new ServerOverride(context.getString(StringIds.server_override_beta));
    }

    public static ServerOverride forServerType3(Context context) {
        return new ServerOverride(context.getString(StringIds.server_override_qa));
    }
}
