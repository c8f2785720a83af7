package com.ralroza.applock.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands out content:// uris for the thief folder (res/xml/file_paths.xml), so other apps can read
 * a shared picture without storage permission.
 */
public class WtfFileProvider extends FileProvider {
    public static final String AUTHORITY = "com.ralroza.applock.provider";

    /**
     * Opens the share chooser for the file, with read access granted to the chosen app.
     */
    public static void share(Context context, File file) {
        Uri uri = getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
