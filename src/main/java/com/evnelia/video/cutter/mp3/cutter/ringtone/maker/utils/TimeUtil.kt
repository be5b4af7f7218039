package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils

import java.util.Locale

object TimeUtil {

    // Milliseconds as "m:ss", or "h:mm:ss" from one hour on.
    fun getDurationBreakdown(millis: Long): String {
        val seconds = millis / 1000
        val hours = seconds / 3600
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
        else String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
    }
}
