/*
 * Gives callers a NotificationCompat builder tied to one fixed channel id. On Android O and later
 * it first registers that channel at low importance under the app's name.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R

/**
 * Builds notifications on the app's channel, creating the channel where the system has channels.
 */
class NotificationHelper(private val context: Context) {

    fun getNotificationBuilder(): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Re-creating a channel that already exists does not reset it, so every call may
            // repeat this step.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        return NotificationCompat.Builder(context, CHANNEL_ID)
    }

    companion object {
        /**
         * On O and later a notification shows only when its channel id is registered, which
         * getNotificationBuilder does before it returns.
         */
        private const val CHANNEL_ID = "media_tasks"
    }
}
