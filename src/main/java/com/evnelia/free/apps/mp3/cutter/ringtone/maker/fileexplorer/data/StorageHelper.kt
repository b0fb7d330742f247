package com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.data

import android.content.Context
import android.provider.MediaStore
import java.io.File

object StorageHelper {

    /**
     * Deletes the file, then drops the MediaStore row(s) that point at its path. Returns whether
     * the file is gone.
     */
    fun deleteFile(context: Context, file: File): Boolean {
        val deleted = file.delete() || !file.exists()
        if (deleted) {
            try {
                context.contentResolver.delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + "=?", arrayOf(file.absolutePath))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return deleted
    }
}
