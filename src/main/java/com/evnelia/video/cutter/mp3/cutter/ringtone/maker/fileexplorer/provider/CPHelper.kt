package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.provider

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.filter.FilterMode
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Album
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media

import io.reactivex.Observable

/**
 * Streams the media of the MediaStore, one Media at a time, ordered by name.
 */
object CPHelper {

    private val VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    private val AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

    // The media of the album's kind, on the whole device.
    fun getMediasFromStorage(context: Context, album: Album): Observable<Media> = query(
        context, when (album.filterMode) {
            FilterMode.AUDIO -> AUDIO
            FilterMode.IMAGES -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else -> VIDEO
        }, null
    )

    // The videos on the whole device, whatever the album's kind.
    fun getAllVideosFromStorage(context: Context, album: Album): Observable<Media> = query(context, VIDEO, null)

    // The audio inside the album's folder.
    fun getAudioMediaFromStorage(context: Context, album: Album): Observable<Media> = query(context, AUDIO, album.path)

    // The videos inside the album's folder.
    fun getVideoMediaFromStorage(context: Context, album: Album): Observable<Media> = query(context, VIDEO, album.path)

    private fun query(context: Context, uri: Uri, folder: String?): Observable<Media> = Observable.create { emitter ->
        val columns = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION
        )
        context.contentResolver.query(
            uri, columns, folder?.let { MediaStore.MediaColumns.DATA + " LIKE ?" }, folder?.let { arrayOf("$it/%") },
            MediaStore.MediaColumns.DISPLAY_NAME
        )?.use {
            while (it.moveToNext()) {
                emitter.onNext(
                    Media(ContentUris.withAppendedId(uri, it.getLong(0)), it.getString(1), it.getString(2), it.getLong(3), it.getLong(4))
                )
            }
        }
        emitter.onComplete()
    }
}
