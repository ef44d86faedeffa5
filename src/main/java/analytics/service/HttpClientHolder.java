/*
 * Holds a single OkHttpClient, created once when the class loads, with 10-second connect and read
 * timeouts and retry on connection failure. The client field of every instance points to that same
 * object, so all instances share its connection pool.
 */
package analytics.service;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class HttpClientHolder {
    public static final OkHttpClient sharedClient;
    public final OkHttpClient client;

    public HttpClientHolder() {
        this.client = sharedClient;
    }

    static {
        sharedClient = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
    }
}
