/*
 * Runs the photo flow for group chat. pick launches a system image picker, and onActivityResult
 * hands the returned image to a worker that re-encodes it as a JPEG in the private cache. transfer
 * uploads such a file or downloads one over HTTPS. Both pick and transfer return an id at once and
 * report through the results map, which the caller polls with result; forget and discard remove
 * entries and the cache files they name. Cache files older than a few minutes are pruned whenever
 * the cache directory is fetched.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

/** Picks, uploads and downloads group-chat photos through private app-cache files. */
public final class GroupChatImages {
    /**
     * Request code used to recognise the picker's result in onActivityResult.
     */
    private static final int PICK = 26403;
    /**
     * Longest side, in pixels, that a picked image may have after resizing.
     */
    private static final int EDGE = 1600;
    /**
     * Byte cap for both the encoded JPEG and the upload body.
     */
    private static final int UPLOAD_LIMIT = 900_000;
    private static final int DOWNLOAD_LIMIT = 1024 * 1024;
    /**
     * Three minutes; files whose modification time is at least this old are deleted by cache().
     */
    private static final long CACHE_AGE = 3 * 60 * 1000L;
    /**
     * Ids for both pick and transfer come from here, starting at 1 so that 0 can mean refused.
     */
    private static final AtomicInteger next = new AtomicInteger(1);
    /**
     * Holds the id of the single pick in progress, or 0 when none is.
     */
    private static final AtomicInteger picking = new AtomicInteger();
    /**
     * Maps an id to waiting until a worker stores ok, ok| plus a file path, cancel or error.
     */
    private static final ConcurrentHashMap<Integer, String> results = new ConcurrentHashMap<>();

    private GroupChatImages() {}

    private static Activity activity() throws Exception {
        return (Activity) Class.forName("org.cocos2dx.lib.Cocos2dxActivity")
            .getMethod("getContext").invoke(null);
    }

    /**
     * Every call prunes old files, so a returned path stays usable only until some later call runs
     * after the three-minute mark.
     */
    private static File cache(Activity activity) throws IOException {
        final File directory = new File(activity.getCacheDir(), "group-chat");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Chat image cache");
        }
        final File[] files = directory.listFiles();
        if (files != null) {
            final long cutoff = System.currentTimeMillis() - CACHE_AGE;
            for (File file : files) {
                if (file.lastModified() <= cutoff) {
                    file.delete();
                }
            }
        }
        return directory;
    }

    public static boolean available() { return true; }

    public static int pick() {
        final int id = next.getAndIncrement();
        // Only one pick may run at a time; a second call gets 0, though it still uses up an id.
        if (!picking.compareAndSet(0, id)) {
            return 0;
        }
        results.put(id, "waiting");

        try {
            final Activity activity = activity();
            activity.runOnUiThread(() -> {
                try {
                    if (Build.VERSION.SDK_INT >= 33) {
                        final Intent picker = new Intent(MediaStore.ACTION_PICK_IMAGES)
                            .setType("image/*");
                        try {
                            activity.startActivityForResult(picker, PICK);
                            return;
                        } catch (ActivityNotFoundException ignored) {
                            // Fall through to the SDK-defined document picker.
                        }
                    }
                    activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                            .setType("image/*").addCategory(Intent.CATEGORY_OPENABLE),
                        PICK);
                } catch (RuntimeException runtime) {
                    // Clears the slot only if it still holds this id.
                    picking.compareAndSet(id, 0);
                    finish(id, "error");
                }
            });
        } catch (Exception start) {
            picking.compareAndSet(id, 0);
            finish(id, "error");
        }
        return id;
    }

    public static boolean onActivityResult(
        final Activity activity, int request, int result, Intent data) {
        if (request != PICK) {
            return false;
        }
        // getAndSet claims the pending id; if none is pending, the result is still claimed by
        // returning true.
        final int id = picking.getAndSet(0);
        if (id == 0) {
            return true;
        }

        final Uri source = data == null ? null : data.getData();
        if (result != Activity.RESULT_OK || source == null) {
            finish(id, "cancel");
            return true;
        }

        // Decoding and encoding run on a worker thread, off the UI thread that delivers this
        // result.
        new Thread(() -> {
            File file = null;
            try {
                file = File.createTempFile("pick-", ".jpg", cache(activity));
                writePhoto(activity, source, file);
                finish(id, "ok|" + file.getPath());
            } catch (Exception | OutOfMemoryError failure) {
                if (file != null) {
                    file.delete();
                }
                finish(id, "error");
            }
        }, "GroupPhoto").start();
        return true;
    }

    private static void writePhoto(
        Activity activity, Uri source, File destination) throws Exception {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This bounds-only pass reads the dimensions without allocating pixels.
        try (InputStream input = activity.getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(input, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Image dimensions");
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        final int largestSource = Math.max(bounds.outWidth, bounds.outHeight);
        // Doubles the sample size until the longest side is at most twice EDGE. For example, an
        // 8000-pixel side stops at a sample size of 4 and decodes to 2000.
        while (largestSource / options.inSampleSize > EDGE * 2) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream input = activity.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(input, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Image decode");
        }

        try {
            // The stream-based ExifInterface constructor requires API 24; older devices keep the
            // decoded orientation.
            if (Build.VERSION.SDK_INT >= 24) {
                Matrix orientation;
                // A new stream is opened because each earlier one was closed after its decode
                // pass.
                try (InputStream input = activity.getContentResolver().openInputStream(source)) {
                    orientation = matrix(new ExifInterface(input).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL));
                } catch (IOException ignored) {
                    orientation = new Matrix();
                }
                if (!orientation.isIdentity()) {
                    final Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), orientation, true);
                    // createBitmap can return the same instance, which must not be recycled while
                    // still in use.
                    if (turned != bitmap) {
                        bitmap.recycle();
                        bitmap = turned;
                    }
                }
            }

            final int edge = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (edge > EDGE) {
                final Bitmap resized = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, bitmap.getWidth() * EDGE / edge),
                    Math.max(1, bitmap.getHeight() * EDGE / edge), true);
                if (resized != bitmap) {
                    bitmap.recycle();
                    bitmap = resized;
                }
            }

            // Tries quality 82, 70, 58 and 46, overwriting the file each time, until it fits
            // UPLOAD_LIMIT; if none fits, the method throws.
            for (int quality = 82; quality >= 46; quality -= 12) {
                try (OutputStream output = new FileOutputStream(destination)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)) {
                        throw new IOException("Image encode");
                    }
                }
                if (destination.length() <= UPLOAD_LIMIT) {
                    return;
                }
            }
            throw new IOException("Image size");
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Turns an EXIF orientation code into the rotate or mirror transform that shows the image
     * upright; unknown codes give the identity.
     */
    private static Matrix matrix(int orientation) {
        final Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                break;
        }
        return matrix;
    }

    /**
     * An empty path downloads an image from address; any other path uploads that cache file.
     */
    public static int transfer(
        final String address, final String token, final String path) {
        final int id = next.getAndIncrement();
        results.put(id, "waiting");

        new Thread(() -> {
            principal: {
                HttpsURLConnection connection = null;
                File target = null;

                try {
                    final URL url = new URL(address);
                    // Accepts only https addresses with a host and no user info, query or
                    // fragment. The path must be one of three media paths, and the token exactly
                    // 43 URL-safe Base64 characters.
                    if (!"https".equals(url.getProtocol()) || url.getHost().isEmpty() ||
                        url.getUserInfo() != null || url.getQuery() != null ||
                        url.getRef() != null ||
                        !(("/game-chat/v1/media".equals(url.getPath()) ||
                            "/spark/game-chat/v1/media".equals(url.getPath()) ||
                            "/game-chat/v1/developer/media".equals(url.getPath())) &&
                            token.matches("[A-Za-z0-9_-]{43}"))) {
                        throw new IOException("Chat media address");
                    }

                    final File root = cache(activity());
                    connection = (HttpsURLConnection) SparkRoute.openConnection(url);
                    connection.setConnectTimeout(12_000);
                    connection.setReadTimeout(12_000);
                    // With redirects off, a 3xx reply fails the status check instead of carrying
                    // the bearer token to another location.
                    connection.setInstanceFollowRedirects(false);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Authorization", "Bearer " + token);

                    if (!path.isEmpty()) {
                        // The file must lie directly in the chat cache directory.
                        final File source = owned(root, path);
                        if (source.length() <= 0 || source.length() > UPLOAD_LIMIT) {
                            throw new IOException("Image size");
                        }
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "image/jpeg");
                        connection.setDoOutput(true);
                        // The cast cannot overflow, since the size was just bounded by
                        // UPLOAD_LIMIT.
                        connection.setFixedLengthStreamingMode((int) source.length());
                        try (InputStream input = new FileInputStream(source);
                             OutputStream output = connection.getOutputStream()) {
                            copy(input, output, UPLOAD_LIMIT);
                        }
                        if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                            throw new IOException("Upload rejected");
                        }
                        finish(id, "ok");
                        // Leaves the labelled block, skipping the download branch; finally still
                        // disconnects.
                        break principal;
                    }

                    // The content type must equal image/jpeg exactly; a value with parameters is
                    // rejected.
                    if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK ||
                        !"image/jpeg".equals(connection.getContentType())) {
                        throw new IOException("Image unavailable");
                    }
                    target = File.createTempFile("read-", ".jpg", root);
                    try (InputStream input = connection.getInputStream();
                         OutputStream output = new FileOutputStream(target)) {
                        // Downloads over 1 MiB throw, and the catch deletes the partial file.
                        copy(input, output, DOWNLOAD_LIMIT);
                    }
                    finish(id, "ok|" + target.getPath());
                } catch (Exception ignored) {
                    if (target != null) {
                        target.delete();
                    }
                    finish(id, "error");
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "GroupMedia").start();
        return id;
    }

    /**
     * Canonicalising resolves dot segments and symbolic links, so only a file whose real parent is
     * the cache directory passes; files in subfolders are rejected too.
     */
    private static File owned(File root, String path) throws IOException {
        final File candidate = new File(path).getCanonicalFile();
        if (!root.getCanonicalFile().equals(candidate.getParentFile())) {
            throw new IOException("Image path");
        }
        return candidate;
    }

    private static void copy(InputStream input, OutputStream output, int limit)
        throws IOException {
        final byte[] buffer = new byte[8192];
        int total = 0;
        int read;
        while ((read = input.read(buffer)) >= 0) {
            total += read;
            // Checked before writing, so the chunk that crosses the limit is never written.
            if (total > limit) {
                throw new IOException("Image size");
            }
            output.write(buffer, 0, read);
        }
    }

    private static void finish(int id, String value) {
        // The value is stored only over waiting; if the id was forgotten meanwhile, a produced
        // file is deleted rather than left behind.
        if (!results.replace(id, "waiting", value) && value.startsWith("ok|")) {
            discard(value.substring(3));
        }
    }

    /**
     * Returns error for unknown ids; a final value is removed on read, so each one is handed out
     * once.
     */
    public static String result(int id) {
        final String value = results.get(id);
        if (value == null) {
            return "error";
        }
        if (!"waiting".equals(value)) {
            results.remove(id, value);
        }
        return value;
    }

    /**
     * Forgetting a waiting id makes the later finish discard its file.
     */
    public static void forget(int id) {
        final String value = results.remove(id);
        if (value != null && value.startsWith("ok|")) {
            discard(value.substring(3));
        }
    }

    /**
     * Deletes only files directly inside the cache; fetching the cache also prunes old files
     * first.
     */
    public static void discard(String path) {
        try {
            owned(cache(activity()), path).delete();
        } catch (Exception ignored) {
            // Nothing to report when the file is gone or lies outside the cache.
        }
    }
}
