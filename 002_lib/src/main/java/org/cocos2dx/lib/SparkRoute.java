/*
 * Routes game traffic either directly to the resolved address of HOST on PORT, or through BACKUP
 * on the default HTTPS port. openGame and openConnection both record their route choice in
 * domestic and checkAfter, so a recent result is reused instead of probing again. openConnection
 * also admits only four fixed HTTPS paths before routing them.
 */
package org.cocos2dx.lib;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

/** Selects the direct game endpoint, otherwise the backup host. */
public final class SparkRoute {
    private static final String HOST = "gateway.example";
    private static final int PORT = 20824;
    private static final String PLAY = "/spark/play";
    private static final String REALMS = "/spark/game-realms/v1/";
    private static final String BACKUP = "mirror.example";
    private static final int TIMEOUT_MS = 3_000;

    /**
     * Read and written from several threads, hence volatile; checkAfter starts at 0, so the first
     * selectDomestic call always probes.
     */
    private static volatile boolean domestic;
    private static volatile long checkAfter;

    private static void remember(boolean value) {
        domestic = value;
        // A working direct route is reused for 300,000 ms (five minutes) and a failure for 60,000
        // ms; e.g. success at elapsed time 1,000,000 sets checkAfter to 1,300,000.
        checkAfter = SystemClock.elapsedRealtime() + (value ? 300_000 : 60_000);
    }

    static SSLSocket openGame() throws IOException {
        try {
            String address = InetAddress.getByName(HOST).getHostAddress();
            // Dials the IP address but verifies the certificate against HOST; any IOException
            // here, including a failed DNS lookup, falls back to BACKUP, whose own failure
            // propagates.
            SSLSocket socket = TrialTransport.upgrade(address, HOST, PORT, PLAY,
                    TIMEOUT_MS, TIMEOUT_MS);
            remember(true);
            return socket;
        } catch (IOException ignored) {
            remember(false);
            return TrialTransport.upgrade(BACKUP, 443, PLAY, 10_000, 15_000);
        }
    }

    private static HttpsURLConnection domesticConnection(String path)
            throws IOException {
        String address = InetAddress.getByName(HOST).getHostAddress();
        URL natural = new URL("https", address, PORT, path);
        HttpsURLConnection connection = (HttpsURLConnection)
                natural.openConnection();
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // The URL host is an IP literal, so the verifier accepts only that literal and then checks
        // the session certificate against HOST.
        connection.setHostnameVerifier((host, session) -> natural.getHost().equals(host)
                && defaultVerifier.verify(HOST, session));
        // Replaces the Host value taken from the IP literal with the gateway name and port.
        connection.setRequestProperty("Host", HOST + ":" + PORT);
        return connection;
    }

    private static boolean selectDomestic() {
        if (SystemClock.elapsedRealtime() < checkAfter) return domestic;
        HttpsURLConnection probe = null;
        try {
            probe = domesticConnection(REALMS + "servers");
            // Redirects are not followed, so only a direct 200 marks the direct route usable; any
            // other code or I/O error records a failure.
            probe.setInstanceFollowRedirects(false);
            probe.setUseCaches(false);
            probe.setConnectTimeout(TIMEOUT_MS);
            probe.setReadTimeout(TIMEOUT_MS);
            remember(probe.getResponseCode() == HttpsURLConnection.HTTP_OK);
        } catch (IOException ignored) {
            remember(false);
        } finally {
            if (probe != null) probe.disconnect();
        }
        return domestic;
    }

    public static URLConnection openConnection(URL requested) throws IOException {
        String path = requested.getPath();
        boolean trustedPath = path.equals(REALMS + "servers")
                || path.equals(REALMS + "visible")
                || path.equals(REALMS + "account.do")
                || path.equals("/spark/game-chat/v1/media");
        if (!"https".equals(requested.getProtocol())
                || !(HOST + ":" + PORT).equals(requested.getAuthority())
                || requested.getQuery() != null || requested.getRef() != null
                || !trustedPath) {
            throw new IOException("Unexpected game endpoint");
        }
        if (selectDomestic()) return domesticConnection(path);
        return new URL("https", BACKUP, path).openConnection();
    }
}
