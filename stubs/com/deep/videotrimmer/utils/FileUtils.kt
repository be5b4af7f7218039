/*
 * Replacement for the file helper of a video-trimmer module that no registry serves: only the
 * members that the app calls.
 */
package com.deep.videotrimmer.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import java.io.File

object FileUtils {

    // The file path of a file uri, or of a content uri through its DATA column.
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        return context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }

    // The folder of the videos that the app makes.
    @JvmStatic
    fun getAppMainDirectory(context: Context) = directory("VideoCutter")

    // The folder of the audio that the app makes.
    @JvmStatic
    fun getAppAudioDirectory(context: Context) = directory("VideoCutter Audio")

    private fun directory(name: String) = File(Environment.getExternalStorageDirectory(), name).apply { mkdirs() }
}
