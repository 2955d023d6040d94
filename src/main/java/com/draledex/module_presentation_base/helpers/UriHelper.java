/*
 * Resolves a uri to a local file path. A file uri, or one without a scheme, gives its own path. A
 * content uri is copied into the cache directory and the path of the copy is returned. A null uri
 * or a failed copy gives an empty string.
 */
package com.draledex.module_presentation_base.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked uri into a readable file path: file uris give their path, content uris are copied
 * into the cache directory under their display name.
 */
class UriHelper {
    static String getPathFromUri(Context context, Uri uri) {
        if (uri == null)
            return "";
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null)
            return uri.getPath();

        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                name = cursor.getString(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (name == null || name.isEmpty())
            name = uri.getLastPathSegment();

        // new File(name).getName() keeps only the last name segment, so the copy lands directly in
        // the cache directory; a later uri with the same name overwrites the earlier copy.
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            while (in != null && (read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return copy.getPath();
    }
}
