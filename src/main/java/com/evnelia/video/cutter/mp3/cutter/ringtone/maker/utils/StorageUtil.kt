package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils

import java.util.Locale

object StorageUtil {

    // Bytes as a readable size, such as "512 B", "1.5 KB" or "2.0 MB".
    fun convertStorage(size: Long): String {
        val units = arrayOf("KB", "MB", "GB")
        var value = size.toDouble()
        var unit = -1
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return if (unit < 0) "$size B" else String.format(Locale.US, "%.1f %s", value, units[unit])
    }
}
