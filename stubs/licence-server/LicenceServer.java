// Stand-in for the vendor's licence, activation, account and renewal server. It always refuses:
// every call gets the answer the program's clients read as a refusal. Nothing is ever granted.
//
// Run: java stubs/licence-server/LicenceServer.java [port]   (port 0 or none: a free port)
// It listens on 127.0.0.1 and prints "listening on http://127.0.0.1:<port>"; point the program at
// it with -Dlicense.server.url=http://127.0.0.1:<port>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 0);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LicenceServer::handle);
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
        // Ends with the process that started it (a test run, a shell).
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("POST") && path.equals("/api/activations")) {
            send(exchange, 400, "{\"errorCode\":\"LICENSE_KEY_NOT_FOUND\"}");
        } else if (method.equals("POST") && path.equals("/api/deactivations")) {
            send(exchange, 400, "{\"errorCode\":\"ACTIVATION_NOT_FOUND\"}");
        } else if (method.equals("POST") && path.equals("/api/app-auth")) {
            send(exchange, 201, "{\"type\":\"ERROR\",\"message\":\"No account is registered under this e-mail address.\"}");
        } else if (method.equals("GET") && path.matches("/api/app-auth/\\d+/api-key")) {
            send(exchange, 200, "{\"type\":\"UNAUTHENTICATED\"}");
        } else if (method.equals("POST") && path.startsWith("/api/licenses/")) {
            send(exchange, 200, "{\"type\":\"ERROR_NO_VALID_LICENSE_AVAILABLE\"}");
        } else if (method.equals("POST") && path.matches("/api/sessions/\\d+/status")) {
            send(exchange, 200, "false");
        } else if (method.equals("POST") && path.matches("/api/sessions/\\d+/release")) {
            send(exchange, 204, null);
        } else if (method.equals("GET") && path.equals("/api/renewed-license")) {
            send(exchange, 204, null);
        } else {
            send(exchange, 404, "not found");
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) exchange.getResponseHeaders().add("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
