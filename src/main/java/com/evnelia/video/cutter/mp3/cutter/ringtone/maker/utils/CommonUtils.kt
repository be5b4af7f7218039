/*
 * Stateless Android helpers: a short toast, dp to pixel conversion, sharing one file through the
 * system chooser, and checking whether any running service has a given class.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

object CommonUtils {

    fun showToast(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    // The value in dp as pixels at the screen's density.
    fun dpToPx(value: Int, context: Context): Int =
        Math.round(value * context.resources.displayMetrics.density)

    fun shareFile(activity: Activity, uri: Uri, type: String) {
        // The read-grant flag lets whichever app the user picks open the uri, even if it has no
        // storage permission of its own.
        val intent = Intent(Intent.ACTION_SEND)
            .setType(type)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    @Suppress("DEPRECATION")
    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE puts no cap on how many services are listed. Services match by fully
        // qualified class name, so any running service of that class counts.
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }
}
