/*
 * Removes a file from disk and then its MediaStore row, found by matching the file's absolute
 * path.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.data

import android.content.Context
import android.provider.MediaStore

import java.io.File

object StorageHelper {

    // Deletes the file and its MediaStore row.
    fun deleteFile(context: Context, file: File): Boolean {
        val deleted = file.delete()
        context.contentResolver.delete(
            MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + " = ?", arrayOf(file.absolutePath)
        )
        // Only the disk delete decides the result, and the MediaStore row is deleted even when the
        // disk delete fails.
        return deleted
    }
}
