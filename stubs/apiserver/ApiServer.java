/*
 * Stand-in for the app's API server, which cannot be had here. It listens on 127.0.0.1 at a free
 * port and answers each POST with the server's envelope, carrying back as data the JSON object it
 * received.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ApiServer {

    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * The base URL that Config.getApiUrl() should give, ending in a slash.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String received;
        try (InputStream in = exchange.getRequestBody()) {
            received = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int code;
        String body;
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 405;
            body = "";
        } else {
            try {
                body = new JSONObject()
                        .put("status", "ok")
                        .put("data", new JSONObject(received))
                        .put("message", "")
                        .put("status_code", "200")
                        .toString();
                code = 200;
            } catch (JSONException e) {
                code = 400;
                body = "";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
