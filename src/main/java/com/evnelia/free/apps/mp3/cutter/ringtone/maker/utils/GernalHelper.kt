package com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object GernalHelper {

    /** Shares [message] followed by the app's store link through a chooser. */
    fun shareApp(activity: Activity, message: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT,
                message + "\nhttps://play.google.com/store/apps/details?id=" + activity.packageName)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /** Opens the app's store page, or its web page when no store app answers. */
    fun rateUs(activity: Activity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
        }
    }
}
