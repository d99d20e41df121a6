/*
 * Stand-in servers (the real ones can't be had here): a minimal HTTPS/1.1 server on this machine,
 * with the certificate in stubs/tls.p12 (the run's trust store), one request per connection.
 * The code's host names reach it through the hosts file given to the JVM (stubs/hosts).
 * A handler reply with code 101 upgrades the connection and echoes it, as a plain game server.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubHttps implements Closeable {
    public interface Handler {
        Reply handle(String method, String path, Map<String, String> headers, byte[] body) throws Exception;
    }

    public static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static final char[] PASSWORD = "stubpass".toCharArray();
    private final ServerSocket listener;

    static KeyStore keys() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(input, PASSWORD);
        }
        return store;
    }

    /** The key that signs releases: the app's own signing key. */
    public static PrivateKey signingKey() throws Exception {
        return (PrivateKey) keys().getKey("stub", PASSWORD);
    }

    /** The certificate a device registers as the package's signature. */
    public static Certificate certificate() throws Exception {
        return keys().getCertificate("stub");
    }

    public StubHttps(int port, Handler handler) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keys(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        listener = context.getServerSocketFactory().createServerSocket(port, 16,
                InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    new Thread(() -> serve(socket, handler), "stub-https").start();
                } catch (IOException ignored) {
                }
            }
        }, "stub-https-accept");
        thread.setDaemon(true);
        thread.start();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int value = in.read(); value >= 0 && value != '\n'; value = in.read())
            if (value != '\r') text.write(value);
        return text.toString(StandardCharsets.US_ASCII);
    }

    private static void serve(Socket socket, Handler handler) {
        try (socket) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                // A repeated header name keeps only its last value here, whereas HTTP/1.1 treats
                // repeated list-valued fields as one comma-joined value.
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            // Only Content-Length sets how much of the request body is read, so a body sent with
            // Transfer-Encoding: chunked arrives here as empty, whereas an HTTP/1.1 server must
            // decode chunked request bodies.
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Reply reply;
            try {
                reply = handler.handle(request[0], request[1], headers, body);
            } catch (Exception failure) {
                reply = new Reply(500, "text/plain", failure.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (reply.code == 101) {
                out.write("HTTP/1.1 101 Switching Protocols\r\nConnection: Upgrade\r\nUpgrade: tq-game\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
                in.transferTo(out);
                return;
            }
            out.write(("HTTP/1.1 " + reply.code + " Stub\r\nContent-Type: " + reply.type + "\r\nContent-Length: "
                    + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(reply.body);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    @Override public void close() throws IOException {
        listener.close();
    }
}
