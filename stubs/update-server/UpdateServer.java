/*
 * Replacement for the app's update server (https://updates.example/), which can't be had here.
 * It serves one release given on its command line over TLS: /update.php answers the update info
 * that UpdateChecker reads, /app.apk sends the release file, and "Range: bytes=N-" gets the rest of
 * it. Its key and self-signed certificate for updates.example are made once with keytool in
 * target/update-server.p12, which the app's JVM is to trust, as a device trusts its server.
 * The app reaches it as its HTTPS proxy, -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT: each
 * CONNECT is tunnelled to the server, whatever host it names.
 *
 * Run: java stubs/update-server/UpdateServer.java PORT APK_FILE VERSION_CODE VERSION_NAME FORCE(0|1)
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {
    public static final File KEYSTORE = new File("target/update-server.p12");
    public static final String PASSWORD = "updateserver";

    /** Starts the server behind its proxy port; closing the returned socket stops both. */
    public static ServerSocket start(int port, final File apk, final int versionCode,
                                     final String versionName, final int force) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/update.php", exchange -> {
            // The download link names the host the app asked for, so it comes back the same way.
            String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/app.apk";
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
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket app = proxy.accept();
                    new Thread(() -> tunnel(app, server.getAddress().getPort())).start();
                }
            } catch (IOException closed) {
                server.stop(0);
            }
        }).start();
        return proxy;
    }

    private static SSLContext tls() throws Exception {
        if (!KEYSTORE.exists()) {
            KEYSTORE.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "updates.example", "-keyalg", "RSA",
                    "-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example", "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", KEYSTORE.getPath(), "-storepass", PASSWORD)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + KEYSTORE);
            }
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(KEYSTORE, PASSWORD.toCharArray()), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    /** Answers the app's CONNECT request, then carries the bytes both ways between app and server. */
    private static void tunnel(Socket app, int serverPort) {
        try (app; Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
            InputStream request = app.getInputStream();
            for (int last4 = 0; last4 != 0x0d0a0d0a; ) { // the request ends with an empty line
                int b = request.read();
                if (b < 0) {
                    return;
                }
                last4 = last4 << 8 | b;
            }
            app.getOutputStream().write(
                    "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try {
                    request.transferTo(server.getOutputStream());
                } catch (IOException closed) {
                    // the other direction has ended
                }
            }).start();
            server.getInputStream().transferTo(app.getOutputStream());
        } catch (IOException closed) {
            // the app or the server hung up
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] data, int from) throws IOException {
        exchange.sendResponseHeaders(code, data.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, from, data.length - from);
        }
    }

    public static void main(String[] args) throws Exception {
        ServerSocket server = start(Integer.parseInt(args[0]), new File(args[1]),
                Integer.parseInt(args[2]), args[3], Integer.parseInt(args[4]));
        System.out.println("Update server behind the HTTPS proxy 127.0.0.1:" + server.getLocalPort()
                + " serving " + args[1] + " as versionCode " + args[2]);
    }
}
