/*
 * Stand-in for the SDK's three servers, for running the example here with no outside network; it
 * is not the real service. Loopback only; the port is its first argument. Run from the project root:
 *   java stubs/server/StubServer.java 8089
 * - Config server: GET /adservingview/supply/<publisher>?dn=..&cc=..&ugd=.. serves stubs/server/
 *   <publisher>.json, with "${server}" replaced by this server's address, and a Cache-Control
 *   max-age; 404 for a publisher with no file.
 * - Ad server at /auction: GET is the rendering SDK's start check; POST is a bid request, answered
 *   with a bid for a non-empty configId and with 204 (no bid) for an empty one.
 * - Analytics pixels at /pixel: answers 200 and prints each pixel's query.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Pattern CONFIG_ID = Pattern.compile("\"configId\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern PUBLISHER = Pattern.compile("[A-Za-z0-9._-]+");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path configs = Path.of(args.length > 1 ? args[1] : "stubs/server");
        String self = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/adservingview/supply/", exchange -> {
            String publisher = exchange.getRequestURI().getPath().substring("/adservingview/supply/".length());
            Path file = configs.resolve(publisher + ".json");
            System.out.println("config " + publisher + " ? " + exchange.getRequestURI().getRawQuery());
            if (!PUBLISHER.matcher(publisher).matches() || !Files.isRegularFile(file)) {
                reply(exchange, 404, "");
                return;
            }
            exchange.getResponseHeaders().set("Cache-Control", "public, max-age=3600");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            reply(exchange, 200, Files.readString(file).replace("${server}", self));
        });
        server.createContext("/auction", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                System.out.println("status check");
                reply(exchange, 200, "ok");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher configId = CONFIG_ID.matcher(body);
            boolean bid = configId.find() && !configId.group(1).isEmpty();
            System.out.println("bid request " + body + (bid ? " -> bid" : " -> no bid"));
            reply(exchange, bid ? 200 : 204, bid
                    ? "{\"configId\":\"" + configId.group(1) + "\",\"price\":0.5,\"reward\":{\"type\":\"coins\",\"count\":10}}"
                    : "");
        });
        server.createContext("/pixel", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            System.out.println("pixel " + URLDecoder.decode(query == null ? "" : query, StandardCharsets.UTF_8));
            reply(exchange, 200, "");
        });
        server.start();
        System.out.println("stub servers listening on " + self);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, status == 204 || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
