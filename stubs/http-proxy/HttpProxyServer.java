/*
 * Stand-in for a corporate HTTP proxy: it forwards each request it gets (absolute-form, as HTTP clients send
 * them to a proxy) to its target and streams the answer back, and prints one line a request:
 * "PROXY <method> <url>" (with "user <name>" when a Basic Proxy-Authorization came). Loopback only.
 *
 *   java stubs/http-proxy/HttpProxyServer.java [port]     (no port: a free one; it prints its address)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpProxyServer {
    private static final Set<String> HOP = Set.of("connection", "keep-alive", "proxy-authorization", "proxy-connection",
            "transfer-encoding", "host", "content-length", "upgrade", "te");

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
        server.createContext("/", HttpProxyServer::forward);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void forward(HttpExchange exchange) {
        try {
            URI target = exchange.getRequestURI();
            String auth = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
            // Only the user name is read, and only for the log line. The credentials are never
            // checked, and no request is ever refused with 407 Proxy Authentication Required,
            // which a proxy that demands authentication would send.
            String user = auth != null && auth.startsWith("Basic ")
                    ? " user " + new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2)[0] : "";
            System.out.println("PROXY " + exchange.getRequestMethod() + " " + target + user);
            if (target.getHost() == null) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) target.toURL().openConnection(Proxy.NO_PROXY);
            connection.setRequestMethod(exchange.getRequestMethod());
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                if (!HOP.contains(h.getKey().toLowerCase())) for (String v : h.getValue()) connection.addRequestProperty(h.getKey(), v);
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) { out.write(body); }
            }
            int code = connection.getResponseCode();
            for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
                if (h.getKey() != null && !HOP.contains(h.getKey().toLowerCase())) exchange.getResponseHeaders().put(h.getKey(), h.getValue());
            }
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            exchange.sendResponseHeaders(code, 0);
            if (in != null) try (in; OutputStream out = exchange.getResponseBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) { out.write(buffer, 0, n); out.flush(); }
            }
        } catch (Exception e) {
            System.out.println("PROXY failed: " + e);
            try { exchange.sendResponseHeaders(502, -1); } catch (Exception ignored) { }
        } finally {
            exchange.close();
        }
    }
}
