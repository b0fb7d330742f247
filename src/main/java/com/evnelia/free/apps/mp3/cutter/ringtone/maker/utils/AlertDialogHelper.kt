/*
 * Builds an AppCompat alert dialog with three buttons. Every tap goes to one shared listener
 * together with the caller's tag, so one listener can serve several dialogs.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * Shows a three-button dialog; each button reports to the listener with the caller's `from` tag.
 */
class AlertDialogHelper(private val activity: Activity) {

    interface AlertDialogListener {
        fun onPositiveClick(from: Int)
        fun onNegativeClick(from: Int)
        fun onNeutralClick(from: Int)
    }

    /**
     * Set through setCallBack before showing the dialog. While it is null, button taps only close
     * the dialog.
     */
    private var listener: AlertDialogListener? = null

    fun setCallBack(listener: AlertDialogListener) {
        this.listener = listener
    }

    fun showAlertDialog(title: String, message: String, positive: String, negative: String, neutral: String,
                        from: Int = 0, cancelable: Boolean = true) {
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive) { _, _ -> listener?.onPositiveClick(from) }
                .setNegativeButton(negative) { _, _ -> listener?.onNegativeClick(from) }
                .setNeutralButton(neutral) { _, _ -> listener?.onNeutralClick(from) }
                .show()
    }
}
