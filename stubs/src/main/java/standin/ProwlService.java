// Stand-in for the Prowl service and the phones it pushes to (neither can be had here): answers
// the public API's verify and add on the loopback address and prints each notification it accepts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProwlService {
    /** Serves on the port (0: any free one) and accepts the keys in the set. */
    public static HttpServer start(int port, Set<String> keys, PrintStream out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/publicapi/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean add = path.equals("/publicapi/add") && exchange.getRequestMethod().equals("POST");
            Map<String, String> fields = decode(add
                    ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery());
            if (!add && !path.equals("/publicapi/verify")) {
                answer(exchange, 404, "<error code=\"404\">Not found</error>");
            } else if (!keys.contains(fields.get("apikey"))) {
                answer(exchange, 401, "<error code=\"401\">Invalid API key</error>");
            } else {
                if (add) {
                    out.println("push to " + fields.get("apikey") + ": [" + fields.get("application") + "] "
                            + fields.get("event") + ": " + fields.get("description"));
                }
                // remaining and resetdate are fixed values here, whereas Prowl reports the key's
                // actual remaining calls and reset time.
                answer(exchange, 200, "<success code=\"200\" remaining=\"999\" resetdate=\"0\"/>");
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length < 2 ? "" : URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<prowl>" + body + "</prowl>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: the port, then the API keys that it accepts. */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new HashSet<>(Arrays.asList(args).subList(1, args.length)), System.out);
        System.out.println("Prowl stand-in listening on 127.0.0.1:" + args[0]);
    }
}
