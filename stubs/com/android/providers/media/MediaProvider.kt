/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric lacks. On each query
 * it indexes the files under external storage into an in-memory table and answers the projection,
 * selection, arguments and order given. Tests and the start example register it with
 * Robolectric.setupContentProvider; the app never names it.
 */
package com.android.providers.media

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment

import org.mp4parser.IsoFile
import org.mp4parser.muxer.FileDataSourceImpl
import org.mp4parser.muxer.tracks.MP3TrackImpl

import java.io.File

class MediaProvider : ContentProvider() {

    // Ids stay with their files from one query to the next.
    private val ids = HashMap<String, Long>()

    override fun onCreate() = true

    // Builds the table of the files as they are now: content://media/external/<kind>/media[/<id>].
    private fun index(): SQLiteDatabase {
        val db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, kind TEXT," +
                " _size INTEGER, duration INTEGER, date_modified INTEGER)"
        )
        Environment.getExternalStorageDirectory().walk().filter { it.isFile }.forEach {
            val kind = kindOf(it)
            db.insert("files", null, ContentValues().apply {
                put("_id", ids.getOrPut(it.absolutePath) { ids.size + 1L })
                put("_data", it.absolutePath)
                put("_display_name", it.name)
                put("title", it.nameWithoutExtension)
                put("kind", kind)
                put("_size", it.length())
                put("duration", if (kind == "video" || kind == "audio") durationOf(it) else 0)
                put("date_modified", it.lastModified() / 1000)
            })
        }
        return db
    }

    private fun kindOf(file: File) = when (file.extension.lowercase()) {
        "mp4", "3gp", "mkv", "webm", "mov" -> "video"
        "mp3", "m4a", "aac", "wav", "ogg", "amr" -> "audio"
        "jpg", "jpeg", "png", "gif", "bmp", "webp" -> "images"
        else -> "file"
    }

    // In milliseconds, read from the file: MP3 frames after any ID3v2 tag, or the MP4 movie header.
    private fun durationOf(file: File): Long = try {
        if (file.extension.equals("mp3", true)) {
            val source = FileDataSourceImpl(file)
            val tag = file.inputStream().use { it.readNBytes(10) }
            if (String(tag, 0, 3) == "ID3") source.position(10L + tag.drop(6).fold(0) { size, byte -> size shl 7 or byte.toInt() })
            MP3TrackImpl(source).use { it.duration * 1000 / it.trackMetaData.timescale }
        } else {
            IsoFile(file.path).use { it.movieBox.movieHeaderBox.run { duration * 1000 / timescale } }
        }
    } catch (e: Exception) {
        0
    }

    // The uri's kind and id as a selection of parameters, before the caller's own.
    private fun where(uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String?, Array<String>> {
        val parts = ArrayList<String>()
        val args = ArrayList<String>()
        val kind = uri.pathSegments[1]
        if (kind != "file") {
            parts += "kind = ?"
            args += kind
        }
        if (uri.pathSegments.size > 3) {
            parts += "_id = ?"
            args += uri.lastPathSegment!!
        }
        selection?.let { parts += "($it)" }
        selectionArgs?.let { args += it }
        return Pair(parts.joinToString(" AND ").ifEmpty { null }, args.toTypedArray())
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (where, args) = where(uri, selection, selectionArgs)
        val db = index()
        try {
            return db.query("files", projection, where, args, null, null, sortOrder).use {
                MatrixCursor(it.columnNames).apply {
                    while (it.moveToNext()) addRow((0 until it.columnCount).map { column -> it.getString(column) })
                }
            }
        } finally {
            db.close()
        }
    }

    // Deletes the files of the matching rows, as Android's provider does.
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val paths = query(uri, arrayOf("_data"), selection, selectionArgs, null).use {
            generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
        }
        paths.forEach { File(it).delete() }
        return paths.size
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
