package com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils

import android.content.Context
import android.net.Uri
import com.deep.videotrimmer.utils.FileUtils

object RealPathUtil {

    /** The file path behind a file:// or content:// uri, as FileUtils.getPath finds it. */
    fun getPathFromUri(context: Context, uri: Uri): String = FileUtils.getPath(context, uri)
}
