package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils

import android.content.Context
import android.net.Uri

import com.deep.videotrimmer.utils.FileUtils

object RealPathUtil {

    // The file path behind a content or file uri.
    fun getPathFromUri(context: Context, uri: Uri): String? = FileUtils.getPath(context, uri)
}
