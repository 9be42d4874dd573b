// Stand-in for the vendor's download server (sample projects and JDBC drivers).
// GET /samples.zip answers a zip of the project files (*.dbs) in the given folder; GET /drivers/<name>
// answers the file <folder>/drivers/<name>; anything else is 404.
//
// Run: java stubs/download-server/DownloadServer.java <folder> [port]   (port 0 or none: a free port)
// It listens on 127.0.0.1 and prints "listening on http://127.0.0.1:<port>"; point the program at
// it with -Ddownload.url=http://127.0.0.1:<port> (or the preference downloadUrl).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadServer {

    public static void main(String[] args) throws IOException {
        Path folder = Path.of(args[0]).toAbsolutePath();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, folder));
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    private static void handle(HttpExchange exchange, Path folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/samples.zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.list(folder)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".dbs"))::iterator) {
                    zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
                    Files.copy(file, zip);
                    zip.closeEntry();
                }
            }
            body = bytes.toByteArray();
        } else if (path.startsWith("/drivers/")) {
            Path file = folder.resolve("drivers").resolve(path.substring("/drivers/".length())).normalize();
            if (file.startsWith(folder.resolve("drivers")) && Files.isRegularFile(file)) body = Files.readAllBytes(file);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        exchange.close();
    }
}
