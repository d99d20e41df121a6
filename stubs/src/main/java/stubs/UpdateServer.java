/*
 * Stand-in for the update server download.game-updates.example (HTTPS, port 443): serves the
 * release folder under /spark/game-updates/v1/, and publishes releases into it signed
 * SHA256withRSA with the app's signing key: a patch (manifest.properties + manifest.sig, the files
 * under releases/<revision>/ and trusted-update-<revision>.zip) and an APK policy (apk.properties + apk.sig).
 */
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.HexFormat;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpdateServer implements AutoCloseable {
    private static final String ORIGIN = "/spark/game-updates/v1/";
    private final File root;
    private final StubHttps server;

    public UpdateServer(File root) throws Exception {
        this.root = root;
        // The request method is ignored, so a HEAD request also gets the file bytes as its body,
        // unlike HTTP, where a HEAD response carries no body.
        server = new StubHttps(443, (method, path, headers, body) -> {
            File file = new File(root, path.substring(Math.min(path.length(), ORIGIN.length())));
            if (!path.startsWith(ORIGIN) || path.contains("..") || !file.isFile())
                return new StubHttps.Reply(404, "text/plain", new byte[0]);
            return new StubHttps.Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        });
    }

    private void write(String path, byte[] data) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private void signed(String name, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(StubHttps.signingKey());
        signer.update(data);
        write(name + ".properties", data);
        write(name + ".sig", signer.sign());
    }

    public static String sha256(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    /** Publishes a patch revision for APK build apkBuild with the given files (path to content). */
    public void publishPatch(long revision, int apkBuild, Map<String, byte[]> files) throws Exception {
        StringBuilder manifest = new StringBuilder("revision=" + revision + "\napkBuild=" + apkBuild
                + "\nfiles=" + files.size() + "\n");
        int index = 0;
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String key = "file." + index++ + ".";
            manifest.append(key).append("path=").append(file.getKey()).append('\n')
                    .append(key).append("sha256=").append(sha256(file.getValue())).append('\n')
                    .append(key).append("size=").append(file.getValue().length).append('\n');
            write("releases/" + revision + "/" + file.getKey(), file.getValue());
        }
        signed("manifest", manifest.toString());
        File zip = new File(root, "trusted-update-" + revision + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"manifest.properties", "manifest.sig"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(Files.readAllBytes(new File(root, name).toPath()));
            }
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry("releases/" + revision + "/" + file.getKey()));
                out.write(file.getValue());
            }
        }
    }

    /** Publishes the APK policy; apk may be null to require no APK update. */
    public void publishApk(String packageName, int minimum, int latest, byte[] apk) throws Exception {
        String path = "apks/" + latest + "/client.apk";
        if (apk != null) write(path, apk);
        byte[] body = apk == null ? new byte[1] : apk;
        signed("apk", "minApkBuild=" + minimum + "\nlatestApkBuild=" + latest + "\nbytes=" + body.length
                + "\npath=" + path + "\nsha256=" + sha256(body) + "\npackageName=" + packageName + "\n");
    }

    /** Overwrites a served file, as a tampered or broken mirror would. */
    public void replace(String path, byte[] data) throws IOException {
        write(path, data);
    }

    @Override public void close() throws IOException {
        server.close();
    }
}
