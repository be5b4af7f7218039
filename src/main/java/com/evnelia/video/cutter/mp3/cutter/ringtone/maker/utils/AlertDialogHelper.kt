/*
 * Shows an AlertDialog with a title, a message and three labelled buttons, and passes each tap to
 * the listener set through setCallBack, with the DialogInterface button constant as from. Only the
 * last listener set is kept. With none set, a tap just closes the dialog, so the listener has to
 * be set before the dialog is shown.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils

import android.app.Activity

import androidx.appcompat.app.AlertDialog

/**
 * A dialog of three buttons whose taps go to the listener, with the button that was tapped.
 */
class AlertDialogHelper(private val activity: Activity) {

    interface AlertDialogListener {
        fun onPositiveClick(from: Int)
        fun onNegativeClick(from: Int)
        fun onNeutralClick(from: Int)
    }

    private var callBack: AlertDialogListener? = null

    fun setCallBack(callBack: AlertDialogListener) {
        this.callBack = callBack
    }

    fun showAlertDialog(title: String, message: String, positive: String, negative: String, neutral: String) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive) { _, which -> callBack?.onPositiveClick(which) }
            .setNegativeButton(negative) { _, which -> callBack?.onNegativeClick(which) }
            .setNeutralButton(neutral) { _, which -> callBack?.onNeutralClick(which) }
            .show()
    }
}
