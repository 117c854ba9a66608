/*
 * Replacement for the app's update server (http://updates.example/), which can't be had here.
 * It serves one release given on its command line: /update.php answers the update info that
 * UpdateChecker reads, /app.apk sends the release file, and "Range: bytes=N-" gets the rest of it.
 * The app reaches it through the JVM setting -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Run: java stubs/update-server/UpdateServer.java PORT APK_FILE VERSION_CODE VERSION_NAME FORCE(0|1)
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {

    public static HttpServer start(int port, final File apk, final int versionCode,
                                   final String versionName, final int force) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update.php", exchange -> {
            // The download link names the host the app asked for, so it comes back the same way.
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/app.apk";
            String info = "{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName
                    + "\",\"url\":\"" + url + "\",\"force\":" + force + "}";
            send(exchange, 200, info.getBytes(StandardCharsets.UTF_8), 0);
        });
        server.createContext("/app.apk", exchange -> {
            byte[] data = Files.readAllBytes(apk.toPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-")) {
                int from = Integer.parseInt(range.substring(6, range.length() - 1));
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                send(exchange, 206, data, from);
            } else {
                send(exchange, 200, data, 0);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int code, byte[] data, int from) throws IOException {
        exchange.sendResponseHeaders(code, data.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, from, data.length - from);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]),
                Integer.parseInt(args[2]), args[3], Integer.parseInt(args[4]));
        System.out.println("Update server on 127.0.0.1:" + server.getAddress().getPort()
                + " serving " + args[1] + " as versionCode " + args[2]);
    }
}
