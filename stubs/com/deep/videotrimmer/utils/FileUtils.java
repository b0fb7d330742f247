// Stand-in for the deep video trimmer library's FileUtils (working replacement): the app's folders
// on external storage and the file path behind a file:// or content:// uri.
package com.deep.videotrimmer.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /** The folder named after the app's label on external storage, made when missing. */
    public static File getAppMainDirectory(Context context) {
        String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return made(new File(Environment.getExternalStorageDirectory(), label));
    }

    /** The "Audio" folder inside the main folder, made when missing. */
    public static File getAppAudioDirectory(Context context) {
        return made(new File(getAppMainDirectory(context), "Audio"));
    }

    /**
     * The file path behind the uri: a file uri's path, a content uri's "_data" column; otherwise
     * the uri's path, or "" (never null).
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String data = queryData(context, uri);
            if (data != null && !data.isEmpty()) {
                return data;
            }
        }
        String path = uri.getPath();
        return path != null ? path : "";
    }

    private static String queryData(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("_data");
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (RuntimeException e) {
            // no such column, no permission or no provider: fall back to the uri's path
        }
        return null;
    }

    private static File made(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
