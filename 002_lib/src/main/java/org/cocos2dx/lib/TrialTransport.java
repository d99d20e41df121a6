/*
 * Relays a single local client connection to the game gateway over TLS. open binds an ephemeral
 * loopback port, and a background thread accepts one client, opens the remote side through
 * SparkRoute.openGame and pumps bytes both ways on two threads until either side ends. upgrade
 * builds that remote side from a TCP connect, a TLS handshake with a hostname check, and an
 * HTTP/1.1 Upgrade request whose 101 reply must name tq-game.
 */
package org.cocos2dx.lib;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** Local relay that forwards one game connection through an upgraded TLS tunnel. */
public final class TrialTransport {
    static final String CHANNEL = "/spark/";

    public static int open() throws IOException {
        // Port 0 picks a free port; with a 10-second accept timeout, an unused relay stops by
        // itself because the timeout raises an IOException that serve logs.
        ServerSocket listener = new ServerSocket(0, 1,
                InetAddress.getByName("127.0.0.1"));
        listener.setSoTimeout(10_000);
        new Thread(() -> serve(listener), "trial-game").start();
        return listener.getLocalPort();
    }

    private static void serve(ServerSocket listener) {
        try (listener) {
            try (Socket local = listener.accept()) {
                // Closing the listener right after the first accept means no second client is
                // taken; the outer try still closes it on every failure path.
                listener.close();
                local.setTcpNoDelay(true);
                try (SSLSocket remote = SparkRoute.openGame()) {
                    Thread out = new Thread(() -> copy(local, remote), "trial-out");
                    out.start();
                    // Each copy closes its destination when its source ends, so EOF from the
                    // gateway closes the local socket and the try then closes the remote one.
                    copy(remote, local);
                }
            }
        } catch (IOException failure) {
            Log.i("TrialTransport", failure.getClass().getSimpleName());
        }
    }

    static SSLSocket upgrade(String trustedHost, int port, String channel, int connectMs, int transferMs)
            throws IOException {
        return upgrade(trustedHost, trustedHost, port, channel, connectMs,
                transferMs);
    }

    static SSLSocket upgrade(String connectHost, String trustedHost, int port,
                             String channel, int connectMs, int transferMs)
            throws IOException {
        Socket tcp = new Socket();
        try {
            tcp.connect(new InetSocketAddress(connectHost, port), connectMs);
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(tcp, connectHost, port, true);
            tls.setSoTimeout(transferMs);
            tls.setTcpNoDelay(true);
            // Platform endpoint identification runs only when dialling by name on Android N or
            // later; otherwise the default hostname verifier checks trustedHost after the
            // handshake, which is how a connection made by IP address is tied to the gateway name.
            boolean configured = connectHost.equals(trustedHost)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
            if (configured) {
                SSLParameters parameters = tls.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                tls.setSSLParameters(parameters);
            }
            tls.startHandshake();
            if (!configured && !HttpsURLConnection.getDefaultHostnameVerifier()
                    .verify(trustedHost, tls.getSession())) {
                throw new IOException("Game gateway identity");
            }
            // The port is left out of the Host header only for 443, so BACKUP is sent as a bare
            // name and the direct route as HOST:PORT.
            String defaultPort = port == 443 ? trustedHost : trustedHost + ":" + port;
            String upgrade = "GET " + channel + " HTTP/1.1\r\nHost: " + defaultPort
                    + "\r\nConnection: Upgrade\r\n"
                    + "Upgrade: tq-game\r\n\r\n";
            tls.getOutputStream().write(upgrade.getBytes(StandardCharsets.US_ASCII));
            checkUpgrade(tls.getInputStream());
            // The timeout covers only handshake and upgrade; clearing it lets idle game traffic
            // wait without limit.
            tls.setSoTimeout(0);
            return tls;
        } catch (IOException | RuntimeException failure) {
            // Closing tcp on any failure, runtime ones included, releases the socket before the
            // exception reaches the caller.
            tcp.close();
            throw failure;
        }
    }

    private static void checkUpgrade(InputStream in) throws IOException {
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        int window = 0;
        // Bytes are read one at a time so nothing past the blank line is consumed, leaving the
        // game stream intact; headers are capped at 8192 bytes.
        while (response.size() < 8192) {
            int value = in.read();
            if (value < 0) break;
            response.write(value);
            // window holds the last four bytes read, older ones shifting out of the int.
            window = window << 8 | value;
            // End of the response headers: "\r\n\r\n"
            if (window == 0x0D0A0D0A) {
                String text = response.toString("US-ASCII")
                        .toLowerCase(Locale.ROOT);
                // Lowercasing makes the match case-insensitive, but the status must be HTTP/1.1
                // 101 and the upgrade header must appear exactly as a full line.
                if (text.startsWith("http/1.1 101 ")
                        && text.contains("\r\nupgrade: tq-game\r\n")) return;
                break;
            }
        }
        throw new IOException("Trial gateway rejected game upgrade");
    }

    private static void copy(Socket from, Socket to) {
        try (Socket target = to) {
            InputStream in = from.getInputStream();
            OutputStream out = target.getOutputStream();
            // Read or write errors end the copy quietly; closing the destination is what makes the
            // opposite direction stop.
            byte[] buffer = new byte[16 * 1024];
            for (int count = in.read(buffer); count != -1;
                 count = in.read(buffer)) {
                out.write(buffer, 0, count);
            }
        } catch (IOException ignored) {
        }
    }
}
