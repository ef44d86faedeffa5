/*
 * Shared test support. FakeServers is a MockWebServer dispatcher standing in for the config
 * endpoint, the auction endpoint and the pixel endpoint; it records every request. ServerTest
 * gives each test fresh servers and a test WorkManager. waitFor and startSdk turn the main looper
 * until a condition holds, which the SDK's main-thread callbacks need under Robolectric.
 */
package net.almenex.adsdk

import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.CopyOnWriteArrayList
import net.almenex.adsdk.base.listeners.SdkInitListener
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** One loopback server in the place of the config server, the ad server and the pixel endpoint. */
class FakeServers : Dispatcher() {
    /**
     * Started in init and pointed to by the adsdk.baseUrl system property.
     */
    val server = MockWebServer()
    /**
     * Keyed by publisher, the last segment of /adservingview/supply/<publisher>; a publisher
     * without an entry gets 404.
     */
    val configs = mutableMapOf<String, MockResponse>()
    /** Status codes that the pixel endpoint answers, in turn, for each event name; then 200. */
    val pixelCodes = ConcurrentHashMap<String, ConcurrentLinkedDeque<Int>>()
    /**
     * dispatch runs on the server's threads while tests read this list, hence a concurrent list.
     */
    val requests = CopyOnWriteArrayList<Seen>()

    init {
        server.dispatcher = this
        server.start()
        System.setProperty("adsdk.baseUrl", server.url("/").toString())
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        // The body can be read only once, so it is read here and kept in Seen.
        val body = request.body.readUtf8()
        requests += Seen(url, request.method!!, body)
        return when {
            url.encodedPath.startsWith("/adservingview/supply/") ->
                configs[url.pathSegments.last()] ?: MockResponse().setResponseCode(404)
            // GET /auction gets an empty 200. A POST whose configId is empty gets 204, which is a
            // no-bid; any other POST gets a reward body.
            url.encodedPath == "/auction" && request.method == "GET" -> MockResponse()
            url.encodedPath == "/auction" -> if (JSONObject(body).getString("configId").isEmpty()) {
                MockResponse().setResponseCode(204)
            } else {
                MockResponse().setBody("""{"reward":{"type":"coins","count":5}}""")
            }
            // Takes the next queued code for this event, or 200 once the queue is empty or absent.
            url.encodedPath == "/pixel" -> MockResponse().setResponseCode(pixelCodes[url.queryParameter("event")]?.pollFirst() ?: 200)
            else -> MockResponse().setResponseCode(404)
        }
    }

    /**
     * Prefix match: "/adservingview" covers every supply path.
     */
    fun to(path: String) = requests.filter { it.url.encodedPath.startsWith(path) }
    fun pixels(event: String) = to("/pixel").map { it.url }.filter { it.queryParameter("event") == event }

    fun serveConfig(publisher: String, json: String = configJson(), maxAge: Int = 300) {
        configs[publisher] = MockResponse().setBody(json).setHeader("Cache-Control", "public, max-age=$maxAge")
    }

    /**
     * The default crid table has two crids for banner-unit, selected by size, and one each for
     * inter-unit and reward-unit; crid-inter has no name.
     */
    fun configJson(
        customerId: String = "cust-1",
        killSwitch: Boolean = false,
        bidRequestUrl: String = server.url("/auction").toString(),
    ): String = JSONObject()
        .put("customerId", customerId).put("partnerId", "partner-1")
        .put("domainName", "news.example").put("countryCode", "IN")
        .put("auctionTimeOutMillis", 3000).put("projectEventPercentage", 100)
        .put("opportunityEventPercentage", 100).put("killSwitch", killSwitch)
        .put("bidRequestUrl", bidRequestUrl)
        .put("projectEventUrl", server.url("/pixel").toString())
        .put("opportunityEventUrl", server.url("/pixel").toString())
        .put("crids", JSONArray()
            .put(JSONObject().put("cridId", "crid-320").put("name", "banner 320x50").put("division", "banner-unit"))
            .put(JSONObject().put("cridId", "crid-300").put("name", "banner 300x250").put("division", "banner-unit"))
            .put(JSONObject().put("cridId", "crid-inter").put("division", "inter-unit"))
            .put(JSONObject().put("cridId", "crid-reward").put("division", "reward-unit")))
        .toString()
}

data class Seen(val url: HttpUrl, val method: String, val body: String)

/** Each test gets fresh loopback servers and a test WorkManager. */
abstract class ServerTest {
    lateinit var servers: FakeServers

    @Before
    fun setUp() {
        servers = FakeServers()
        // Set up for every test so that retries the SDK enqueues can be listed and run through the
        // test driver.
        initTestWorkManager()
    }

    @After
    fun tearDown() = servers.server.shutdown()
}

class RecordingInitListener : SdkInitListener {
    var completed = false
    var error: Throwable? = null
    override fun onInitializationComplete() { completed = true }
    override fun onInitializationFailed(error: Throwable) { this.error = error }
    /**
     * True once either callback has arrived; completed and error tell which one.
     */
    val done get() = completed || error != null
}

val context: Context get() = RuntimeEnvironment.getApplication()

/**
 * SynchronousExecutor runs each worker on the thread that triggers it.
 */
fun initTestWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(
    context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
)

/** Runs the main looper until the condition holds; the SDK answers on the main thread. */
fun waitFor(what: String, condition: () -> Boolean) {
    // Allows 10 s before check throws IllegalStateException with the waited-for label.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        // Runs what is posted to the main thread; the sleep gives background threads time to
        // progress.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/**
 * Blocks until init reports either way and returns the listener, so callers check completed or
 * error.
 */
fun startSdk(publisher: String = "pub"): RecordingInitListener {
    val listener = RecordingInitListener()
    MediaNetAdSDK.init(context, publisher, listener)
    waitFor("SDK start") { listener.done }
    return listener
}
