package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.IBinder

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media

import io.reactivex.schedulers.Schedulers

import org.mp4parser.muxer.FileDataSourceImpl
import org.mp4parser.muxer.Movie
import org.mp4parser.muxer.Track
import org.mp4parser.muxer.builder.DefaultMp4Builder
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.mp4parser.muxer.tracks.AppendTrack
import org.mp4parser.muxer.tracks.ClippedTrack
import org.mp4parser.muxer.tracks.MP3TrackImpl

import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * Extracts the sound track of a video ("extract_audio" with "extra_media") or appends videos
 * ("list_video"), off the main thread, and broadcasts the result; then it stops itself.
 */
class CreateMergeExtractVideoService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Schedulers.io().scheduleDirect {
            val result = if (intent.hasExtra("extract_audio")) {
                extractAudio(intent.getParcelableExtra("extra_media")!!)
            } else {
                @Suppress("UNCHECKED_CAST")
                mergeVideos(intent.getSerializableExtra("list_video") as ArrayList<Media>)
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(result)
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    private fun extractAudio(media: Media): Intent {
        val result = Intent("event_extract_audio")
        try {
            val sound = MovieCreator.build(media.path).tracks.filter { it.handler == "soun" }
            require(sound.isNotEmpty()) { "The video has no sound track" }
            val file = File(FileUtils.getAppAudioDirectory(this), "audio_${System.currentTimeMillis()}.m4a")
            result.putExtra("audio_created", write(this, Movie(sound), file))
        } catch (e: Exception) {
            result.putExtra("audio_extract_failed", e.message)
        }
        return result
    }

    // The video tracks are appended in the list's order, and so are the sound tracks.
    private fun mergeVideos(videos: List<Media>): Intent {
        val result = Intent("Merge_video")
        try {
            val movies = videos.map { MovieCreator.build(it.path) }
            val merged = Movie()
            for (handler in listOf("vide", "soun")) {
                val tracks = movies.flatMap { movie -> movie.tracks.filter { it.handler == handler } }
                if (tracks.isNotEmpty()) merged.addTrack(AppendTrack(*tracks.toTypedArray()))
            }
            val file = File(FileUtils.getAppMainDirectory(this), "merge_${System.currentTimeMillis()}.mp4")
            result.putExtra("video_created", write(this, merged, file))
        } catch (e: Exception) {
            result.putExtra("video_created_failed", e.message)
        }
        return result
    }

    companion object {

        // Writes the movie into file, hands it to the media scanner and gives its path.
        fun write(context: Context, movie: Movie, file: File): String {
            FileOutputStream(file).use { DefaultMp4Builder().build(movie).writeContainer(it.channel) }
            movie.tracks.forEach(Track::close)
            return scan(context, file)
        }

        fun scan(context: Context, file: File): String {
            MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
            return file.path
        }

        // The MP3 frames of the file, after its ID3v2 tag when it has one.
        fun mp3Track(path: String): MP3TrackImpl {
            val source = FileDataSourceImpl(path)
            val tag = ByteBuffer.allocate(10).also { source.read(it) }.array()
            val size = tag.drop(6).fold(0L) { size, byte -> size shl 7 or byte.toLong() }
            source.position(if (String(tag, 0, 3) == "ID3") 10 + size else 0)
            return MP3TrackImpl(source)
        }

        // The start of each sample in ms, from the exact sum of the durations before it.
        private fun startsInMs(track: Track): List<Double> {
            var time = 0L
            return track.sampleDurations.map { duration ->
                (time * 1000.0 / track.trackMetaData.timescale).also { time += duration }
            }
        }

        // The samples of the track that start from fromMs on and before toMs.
        fun sampleRange(track: Track, fromMs: Double, toMs: Double): LongRange {
            val starts = startsInMs(track)
            return starts.count { it < fromMs }.toLong() until starts.count { it < toMs }
        }

        // Writes fromMs to toMs of an MP4 into file. The video starts at the sync sample at or
        // before fromMs, so its first picture is whole, and the other tracks start there too.
        fun clip(context: Context, source: String, file: File, fromMs: Long, toMs: Long): String {
            val movie = MovieCreator.build(source)
            var from = fromMs.toDouble()
            movie.tracks.firstOrNull { it.syncSamples?.isNotEmpty() == true }?.let { video ->
                val starts = startsInMs(video)
                from = video.syncSamples.map { starts[(it - 1).toInt()] }.filter { it <= from }.maxOrNull() ?: 0.0
            }
            movie.tracks = movie.tracks.map { track ->
                val range = sampleRange(track, from, toMs.toDouble())
                ClippedTrack(track, range.first, range.last + 1)
            }
            return write(context, movie, file)
        }
    }
}
