/*
 * Builds one OkHttp client with fixed timeouts and retry on connection failure, and pairs it with
 * a base URL string, which the system property adsdk.baseUrl can replace.
 */
package app.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class ApiClient {
  public final OkHttpClient client;
  public final String baseUrl;

  public ApiClient() {
    // The 30-second call timeout caps the whole call, so connect plus read never exceeds 30
    // seconds, even though their limits sum to 45.
    this.client = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build();
    this.baseUrl = System.getProperty("adsdk.baseUrl", "https://ads.example/adserving/sdk/v1/");
  }
}
