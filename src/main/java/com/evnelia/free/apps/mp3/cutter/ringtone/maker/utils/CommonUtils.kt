package com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.widget.Toast
import kotlin.math.roundToInt

object CommonUtils {

    /** A short toast. */
    fun showToast(context: Context, text: String?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /** Converts [dp] density-independent pixels to screen pixels. */
    fun dpToPx(dp: Int, context: Context): Int {
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }

    /** A share chooser for [uri] that grants the receiving app read access to it. */
    fun shareFile(activity: Activity, uri: Uri, mimeType: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = mimeType
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    @Suppress("DEPRECATION")
    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    /** Asks the media scanner to scan the file behind a file:// [uri]. */
    fun notifyMediaStoreScannerService(context: Context, uri: Uri) {
        val path = uri.path ?: return
        MediaScannerConnection.scanFile(context.applicationContext, arrayOf(path), null, null)
    }
}
