/*
 * Adds a Content-Type header of application/json to each outgoing OkHttp request, then passes the
 * rebuilt request on down the chain.
 */
package app.device.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor that adds application/json content type to the requests.
 */
public class JsonHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request()
                .newBuilder();

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // addHeader appends rather than replaces, so a request that already carries a
            // Content-Type ends up with two.
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
