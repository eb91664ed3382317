// Stand-in for the face server, which can't be had here. It serves the faces of a JSON data file
// page by page (GET /faces?page=N: PAGE_SIZE faces, [] past the end) and the files under files/
// beside that data file. "{server}" in the data stands for this server's own address.
// Run it alone with: java stubs/host/faceserver/FaceServer.java [port] [data file]
package faceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

public final class FaceServer {
    public static final int PAGE_SIZE = 10;
    private final HttpServer server;
    private final List<String> faces;

    public FaceServer(int port, Path dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The data file holds one face object a line.
        faces = Files.readAllLines(dataFile).stream().map(String::trim).filter(line -> line.startsWith("{"))
                .map(line -> line.endsWith(",") ? line.substring(0, line.length() - 1) : line)
                .map(line -> line.replace("{server}", url())).collect(Collectors.toList());
        Path files = dataFile.resolveSibling("files");
        server.createContext("/faces", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            int page = query != null && query.startsWith("page=") ? Integer.parseInt(query.substring(5)) : 0;
            int from = Math.min(page * PAGE_SIZE, faces.size());
            String body = "[" + String.join(",", faces.subList(from, Math.min(from + PAGE_SIZE, faces.size()))) + "]";
            send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            Path file = files.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
            if (file.startsWith(files) && Files.isRegularFile(file)) send(exchange, 200, Files.readAllBytes(file));
            else send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FaceServer server = new FaceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Path.of(args.length > 1 ? args[1] : "stubs/host/faceserver/faces.json"));
        System.out.println("Face server at " + server.url());
    }
}
