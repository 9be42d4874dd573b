// Stand-in for the vendor's download server (sample projects and JDBC drivers).
// GET /samples.zip answers a zip of the project files (*.dbs) in the given folder; GET /drivers/<name>
// answers the file <folder>/drivers/<name>; GET /drivers.ndjson answers one JSON DriverDescriptor a line
// for each <folder>/drivers/<dbId>.zip: the version of the first "name-<version>.jar" in the zip, the zip's
// modification time as publishedAt; anything else is 404.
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
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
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
        } else if (path.equals("/drivers.ndjson")) {
            StringBuilder list = new StringBuilder();
            try (Stream<Path> files = Files.list(folder.resolve("drivers"))) {
                for (Path zip : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".zip")).sorted()::iterator) {
                    try (ZipFile zipFile = new ZipFile(zip.toFile())) {
                        Pattern jar = Pattern.compile("-(\\d[\\w.]*)\\.jar$");
                        String version = zipFile.stream().map(e -> jar.matcher(e.getName())).filter(Matcher::find).map(m -> m.group(1)).findFirst().orElse("0");
                        LocalDateTime published = LocalDateTime.ofInstant(Files.getLastModifiedTime(zip).toInstant(), ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
                        list.append(String.format("{\"jsonVersion\":\"1\",\"dbId\":\"%s\",\"publishedAt\":\"%s\",\"driverVersion\":\"%s\",\"driverSource\":\"MANUAL\"}%n",
                                zip.getFileName().toString().replaceFirst("\\.zip$", ""), published, version));
                    }
                }
            }
            body = list.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        } else if (path.startsWith("/drivers/")) {
            Path file = folder.resolve("drivers").resolve(path.substring("/drivers/".length())).normalize();
            if (file.startsWith(folder.resolve("drivers")) && Files.isRegularFile(file)) body = Files.readAllBytes(file);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        exchange.close();
    }
}
