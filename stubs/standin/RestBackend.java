// Stand-in for the alarm centre's REST backend (the real one cannot be had here): an HTTP server on a
// loopback port that checks the Basic credentials, keeps every request and answers the JSON its caller
// sets for a path (/alarm, /RegistrationToken, /config/remote/requests, /config/remote/ack/{id},
// /config/remote/requestdefaulttemplate, /productlog).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RestBackend implements AutoCloseable {

    /** One request as it arrived. */
    public static class Received {
        public final String method;
        public final String path;
        public final String imeiHeader;
        public final String body;

        Received(String method, String path, String imeiHeader, String body) {
            this.method = method;
            this.path = path;
            this.imeiHeader = imeiHeader;
            this.body = body;
        }
    }

    private static final String BASE_PATH = "/api";

    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private final List<Received> received = new CopyOnWriteArrayList<Received>();
    private volatile String expectedAuthorization;

    public RestBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Base URL, e.g. "http://127.0.0.1:port/api", as the settings hold it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    /** Only requests with Basic base64(user:password) are answered; the others get 401. */
    public void requireCredentials(String user, String password) {
        expectedAuthorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON answered for requests to url() + path exactly; a path with none gets 404. */
    public void answer(String path, String json) {
        answers.put(BASE_PATH + path, json);
    }

    public List<Received> received() {
        return received;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String path = exchange.getRequestURI().getPath();
        received.add(new Received(exchange.getRequestMethod(), path,
                exchange.getRequestHeaders().getFirst("x-dsip-imei"), read(exchange.getRequestBody())));
        int status = 404;
        String body = "{}";
        if (expectedAuthorization != null && !expectedAuthorization.equals(authorization)) {
            status = 401;
        } else if (answers.containsKey(path)) {
            status = 200;
            body = answers.get(path);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
