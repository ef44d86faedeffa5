/* Stand-in for the rendering ad SDK (org.prebid.mobile), which no registry here serves: written
 * from this project's calls alone, with only the members it calls. See README.md. */
package org.prebid.mobile.api.rendering;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.exceptions.AdException;

/** Sends one bid request to the ad server off the main thread and answers on the main thread. */
final class BidRequest {
    interface Result {
        void onBid(JSONObject bid, AdException error);
    }

    private BidRequest() {
    }

    /**
     * The body is a flat JSON map of these fields plus account and configId, not an OpenRTB
     * request like the SDK's.
     */
    static void send(String configId, Map<String, Object> fields, Result result) {
        Map<String, Object> body = new LinkedHashMap<>(fields);
        body.put("account", PrebidMobile.getPrebidServerAccountId());
        body.put("configId", configId);
        Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(PrebidMobile.getPrebidServerHost())
                    .post(RequestBody.create(new JSONObject(body).toString(), MediaType.get("application/json"))).build();
        } catch (IllegalArgumentException e) {
            main.post(() -> result.onBid(null, new AdException("Prebid server", e.getMessage())));
            return;
        }
        PrebidMobile.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> result.onBid(null, new AdException("Network error", e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (response) {
                    String text = response.body() == null ? "" : response.body().string();
                    // Any non-empty 2xx body counts as a bid, and its content is never checked.
                    JSONObject bid = response.isSuccessful() && !text.isEmpty() ? new JSONObject(text) : null;
                    AdException error = bid == null ? new AdException("No bid", "HTTP " + response.code()) : null;
                    main.post(() -> result.onBid(bid, error));
                } catch (JSONException e) {
                    main.post(() -> result.onBid(null, new AdException("Bad bid", e.getMessage())));
                }
            }
        });
    }
}
