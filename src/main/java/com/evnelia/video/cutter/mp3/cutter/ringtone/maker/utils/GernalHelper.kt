package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object GernalHelper {

    private fun storeLink(activity: Activity) =
        "https://play.google.com/store/apps/details?id=" + activity.packageName

    // Opens this app's page in the store.
    fun rateUs(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity))))
    }

    // Shares the message followed by the store link as plain text.
    fun shareApp(activity: Activity, message: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, message + " " + storeLink(activity))
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
