/*
 * Downloads the update zip for one revision into a temporary file beside the update directory,
 * then unpacks it only while every entry matches what the caller already holds. The zip's manifest
 * and signature must equal the supplied bytes exactly, and every other entry must be a
 * manifest-listed file under releases/<revision>/ with its declared size. Download size is capped
 * at MAX_ARCHIVE_BYTES, and the temporary file is deleted whether or not extraction succeeds.
 * TrustedPatchDelta also uses copy to enforce exact file sizes.
 */
package org.cocos2dx.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;

final class TrustedPatchArchive {
    /**
     * 68 MiB, that is 71,303,168 bytes, applied to both the declared length and the bytes actually
     * received.
     */
    private static final long MAX_ARCHIVE_BYTES = 68L * 1024 * 1024;
    private static final String MANIFEST = "manifest.properties";
    private static final String SIGNATURE = "manifest.sig";

    private TrustedPatchArchive() {}

    static void download(String releasesUrl, long revision,
                         Properties manifest, byte[] manifestBytes,
                         byte[] signature, File update) throws IOException {
        File cache = update.getParentFile();
        ensureDirectory(cache);
        // update must have a parent directory; it is created if absent and holds the temporary
        // zip.
        File archive = File.createTempFile(".trusted-", ".zip", cache);
        try {
            // The name is appended directly, so releasesUrl must end with a separator; revision 42
            // fetches trusted-update-42.zip.
            fetch(releasesUrl + "trusted-update-" + revision + ".zip", archive);
            extract(archive, revision, manifest, manifestBytes, signature, update);
        } finally {
            archive.delete();
        }
    }

    private static void fetch(String zipUrl, File archive) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection)
                new URL(zipUrl).openConnection();
        // A redirect yields a 3xx code, which the 200 check below rejects.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(15_000);
        connection.setRequestProperty("Cache-Control", "no-cache");
        try {
            int code = connection.getResponseCode();
            if (code != HttpsURLConnection.HTTP_OK) {
                throw new IOException("Update archive HTTP " + code);
            }
            long declared = connection.getContentLength();
            // getContentLength gives -1 when the length is unknown; that case passes and relies on
            // the running cap, while a declared 0 is refused.
            if (declared == 0 || declared > MAX_ARCHIVE_BYTES) {
                throw new IOException("Update archive length");
            }
            long written = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(archive)) {
                for (int count = in.read(buffer); count != -1;
                     count = in.read(buffer)) {
                    written += count;
                    // Checked before writing, so the file never holds more than the cap or the
                    // declared length; the progress total is 0 when no length was sent.
                    if (written > MAX_ARCHIVE_BYTES
                            || (declared > 0 && written > declared)) {
                        throw new IOException("Update archive size limit");
                    }
                    out.write(buffer, 0, count);
                    Cocos2dxLuaJavaBridge.progress("downloading", written,
                            Math.max(0, declared));
                }
            }
            // Catches an empty body and, when a length was declared, a short one.
            if (written == 0 || (declared > 0 && written != declared)) {
                throw new IOException("Update archive incomplete download");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void extract(File source, long revision, Properties manifest,
                                byte[] manifestBytes, byte[] signature,
                                File update) throws IOException {
        String prefix = "releases/" + revision + "/";
        Map<String, Long> entries = new HashMap<>();
        entries.put(MANIFEST, (long) manifestBytes.length);
        entries.put(SIGNATURE, (long) signature.length);
        // A missing or non-numeric count or size throws NumberFormatException rather than
        // IOException.
        int files = Integer.parseInt(manifest.getProperty("files"));
        for (int index = 0; index < files; index++) {
            String base = "file." + index + ".";
            entries.put(prefix + manifest.getProperty(base + "path"),
                    Long.parseLong(manifest.getProperty(base + "size")));
        }
        // The map merges duplicate paths, so its size falls short if any listed path repeats; e.g.
        // files=3 with two equal paths yields 4 keys instead of 5.
        if (entries.size() != files + 2) {
            throw new IOException("Update archive declaration");
        }
        ensureDirectory(update);
        String root = update.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[16 * 1024];
        try (ZipFile zip = new ZipFile(source)) {
            // With equal counts and each name removed once matched, a repeated or unknown zip name
            // fails at the lookup.
            if (zip.size() != entries.size()) {
                throw new IOException("Update archive entry count");
            }
            Enumeration<? extends ZipEntry> list = zip.entries();
            while (list.hasMoreElements()) {
                ZipEntry entry = list.nextElement();
                String name = entry.getName();
                Long expected = entries.remove(name);
                if (expected == null || entry.isDirectory()
                        || entry.getSize() != expected) {
                    throw new IOException("Update archive entry declaration");
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    if (name.equals(MANIFEST) || name.equals(SIGNATURE)) {
                        compare(in, name.equals(MANIFEST) ? manifestBytes : signature, buffer);
                        continue;
                    }
                    String suffix = name.substring(prefix.length());
                    File target = new File(update, suffix);
                    String relative = suffix.replace('/', File.separatorChar);
                    // The canonical path must equal the literal one, so names with .. segments or
                    // paths through symbolic links are rejected; e.g. a/../b.lua resolves to root
                    // plus b.lua, not root plus a/../b.lua.
                    if (!target.getCanonicalPath().equals(root + relative)) {
                        throw new IOException("Update archive target path");
                    }
                    // Files are written as entries pass, so an exception partway leaves the files
                    // extracted so far in update.
                    ensureDirectory(target.getParentFile());
                    try (OutputStream out = new FileOutputStream(target)) {
                        copy(in, out, expected, buffer);
                    }
                }
            }
            if (!entries.isEmpty()) {
                throw new IOException("Update archive missing entry");
            }
        }
    }

    private static void compare(InputStream in, byte[] expected,
                                byte[] buffer) throws IOException {
        int position = 0;
        for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
            // Fails as soon as the entry would run past expected; e.g. 12 bytes read against 10
            // expected fails before any comparison.
            if (count > expected.length - position) {
                throw new IOException("Update archive metadata length");
            }
            for (int offset = 0; offset < count; offset++, position++) {
                if (buffer[offset] != expected[position]) {
                    throw new IOException("Update archive metadata differs");
                }
            }
        }
        if (position != expected.length) {
            throw new IOException("Update archive metadata incomplete");
        }
    }

    static void copy(InputStream in, OutputStream out, long expected,
                     byte[] buffer) throws IOException {
        long written = 0;
        for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
            // The remaining allowance is checked before writing; with 100 expected, reads of 64
            // and then 40 fail on the second read because 40 exceeds 36.
            if (count > expected - written) {
                throw new IOException("Update archive resource size limit");
            }
            out.write(buffer, 0, count);
            written += count;
        }
        if (written != expected) {
            throw new IOException("Update archive resource incomplete");
        }
    }

    private static void ensureDirectory(File directory) throws IOException {
        // The final isDirectory call covers the directory appearing between the first check and
        // mkdirs, which then returns false.
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Update archive directory creation");
        }
    }
}
