/*
 * Builds an update from the installed copy where possible: plan compares the current and target
 * manifests by path, SHA-256 and size, and stage then copies matching files from the installed
 * directory and asks a Fetcher for the rest. Progress passed to the fetcher counts only downloaded
 * bytes, so it runs up to downloadBytes.
 */
package org.cocos2dx.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/** Reuses unchanged installed files and fetches only the changed ones. */
final class TrustedPatchDelta {
    interface Fetcher {
        byte[] fetch(String relativePath, long expected, long done, long total)
                throws Exception;
    }

    private final File installed;
    private final Set<String> reuse;
    final long downloadBytes;

    private TrustedPatchDelta(File installed, Set<String> reuse, long bytes) {
        this.installed = installed;
        this.reuse = reuse;
        downloadBytes = bytes;
    }

    static TrustedPatchDelta plan(File installed, Properties current,
                                  Properties target) {
        Map<String, String> old = new HashMap<>();
        int count = Integer.parseInt(current.getProperty("files"));
        for (int i = 0; i < count; i++) {
            String base = "file." + i + ".";
            // Keyed by path, so a later duplicate overwrites an earlier one; the value pairs hash
            // and size as hash:size.
            old.put(current.getProperty(base + "path"),
                    current.getProperty(base + "sha256")
                            + ":" + current.getProperty(base + "size"));
        }
        Set<String> reuse = new HashSet<>();
        long bytes = 0;
        count = Integer.parseInt(target.getProperty("files"));
        for (int i = 0; i < count; i++) {
            String base = "file." + i + ".";
            String path = target.getProperty(base + "path");
            String next = target.getProperty(base + "sha256") + ":"
                    + target.getProperty(base + "size");
            // A path absent from the current manifest gives null and is always fetched; e.g. a
            // file whose size changes from 5 to 7 adds 7 to bytes.
            if (next.equals(old.get(path))) {
                reuse.add(path);
            } else {
                bytes += Long.parseLong(target.getProperty(base + "size"));
            }
        }
        // null signals that no file can be reused.
        return reuse.isEmpty() ? null : new TrustedPatchDelta(installed, reuse, bytes);
    }

    void stage(File update, Properties target, Fetcher fetcher) throws Exception {
        String prefix = "releases/" + target.getProperty("revision") + "/";
        byte[] buffer = new byte[8192];
        long done = 0;
        int count = Integer.parseInt(target.getProperty("files"));
        for (int i = 0; i < count; i++) {
            String base = "file." + i + ".";
            String path = target.getProperty(base + "path");
            long size = Long.parseLong(target.getProperty(base + "size"));
            File output = new File(update, path);
            if (!output.getParentFile().isDirectory() && !output.getParentFile().mkdirs()) {
                throw new IOException("Update delta directory");
            }
            if (reuse.contains(path)) {
                try (FileInputStream in = new FileInputStream(new File(installed, path));
                     FileOutputStream out = new FileOutputStream(output)) {
                    // Reused files are copied with an exact size check against the target
                    // manifest; their contents are not rehashed here.
                    TrustedPatchArchive.copy(in, out, size, buffer);
                }
                continue;
            }
            byte[] data = fetcher.fetch(prefix + path, size, done, downloadBytes);
            // A fetcher returning any other length fails the whole staging.
            if (data.length != size) {
                throw new IOException("Update delta file incomplete");
            }
            try (FileOutputStream out = new FileOutputStream(output)) {
                out.write(data);
            }
            // Only fetched sizes advance done, matching how downloadBytes was summed.
            done += size;
        }
    }
}
