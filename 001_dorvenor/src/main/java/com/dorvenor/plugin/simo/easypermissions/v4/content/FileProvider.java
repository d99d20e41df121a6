/*
 * Maps a file to a content URI by placing its canonical absolute path, percent-encoded with
 * slashes kept, under the /root prefix, and maps such a URI back by stripping that prefix.
 * openFile, query, getType and delete all resolve files this way, while insert and update are
 * refused. query reports only the display name and size, whatever projection is asked for.
 */
package com.dorvenor.plugin.simo.easypermissions.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shares app files with other apps as content://authority/root/absolute-path URIs, so that an APK
 * can be handed to the installer on Android 7.0 and later. The provider is declared unexported
 * with grantUriPermissions, so only URIs granted through an intent can be read.
 */
public class FileProvider extends ContentProvider {
    private static final String ROOT = "/root";

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            return new Uri.Builder().scheme("content").authority(authority)
                    .encodedPath(ROOT + Uri.encode(file.getCanonicalPath(), "/")).build();
        } catch (IOException e) {
            // A path that cannot be made canonical is reported as a bad argument.
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
    }

    private static File fileFor(Uri uri) throws FileNotFoundException {
        // getPath returns the decoded path, so %20 turns back into a space.
        String path = uri.getPath();
        // The prefix must be followed by a slash, so /rootfile is refused and /root/x is accepted.
        if (path == null || !path.startsWith(ROOT + "/")) throw new FileNotFoundException(String.valueOf(uri));
        // Keeps the slash after the prefix: /root/data/a.apk gives /data/a.apk.
        return new File(path.substring(ROOT.length()));
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; files are resolved per call.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns strings such as "r", "w" or "rw" into open flags; opening a missing file
        // for reading throws FileNotFoundException.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // With no dot, lastIndexOf is -1, so the whole name is used as the extension; a.apk gives
        // apk.
        String extension = name == null ? "" : name.substring(name.lastIndexOf('.') + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Extensions the map does not know are served as a generic byte stream.
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            // URIs outside the prefix give no cursor at all.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // File.length gives 0 for a file that does not exist, so the row is still returned.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            // Reports one deleted row when File.delete succeeds and none otherwise.
            return fileFor(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
