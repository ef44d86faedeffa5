/* Stand-in for the rendering ad SDK (org.prebid.mobile), which no registry here serves: written
 * from this project's calls alone, with only the members it calls. See README.md. */
package org.prebid.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.rendering.listeners.SdkInitializationListener;

/** Keeps the ad server and account; starting checks that the server answers. */
public final class PrebidMobile {
    private static volatile String accountId = "";
    private static volatile String serverHost = "";
    private static volatile int timeoutMillis = 2000;
    /** One connection pool and dispatcher for every request; each call only sets its timeout. */
    private static final OkHttpClient SHARED = new OkHttpClient();

    private PrebidMobile() {
    }

    public static void setPrebidServerAccountId(String id) {
        accountId = id;
    }

    public static String getPrebidServerAccountId() {
        return accountId;
    }

    public static void setPrebidServerHost(String url) {
        serverHost = url;
    }

    public static String getPrebidServerHost() {
        return serverHost;
    }

    public static void setTimeoutMillis(int millis) {
        timeoutMillis = millis;
    }

    public static OkHttpClient client() {
        return SHARED.newBuilder().callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build();
    }

    /** Off the main thread: a 2xx reply succeeds, another status warns, no answer fails. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Thread(() -> {
            InitializationStatus status;
            String description;
            try (Response response = client().newCall(new Request.Builder().url(serverHost).build()).execute()) {
                status = response.isSuccessful() ? InitializationStatus.SUCCEEDED : InitializationStatus.SERVER_STATUS_WARNING;
                description = "Prebid server status: HTTP " + response.code();
            } catch (IOException | IllegalArgumentException e) {
                status = InitializationStatus.FAILED;
                description = "Prebid server unreachable: " + e.getMessage();
            }
            InitializationStatus result = status;
            result.setDescription(description);
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(result));
        }).start();
    }
}
