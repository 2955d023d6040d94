package com.draledex.module_presentation_base.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

/**
 * Opens an address with the application of the device that shows it: a browser for a page, a
 * viewer for a file.
 */
public final class FileOpener {

    private FileOpener() {
    }

    /** @throws IOException when no application of the device opens the address */
    public static void openURL(Context context, String url) throws IOException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new IOException("No application opens " + url, e);
        }
    }
}
