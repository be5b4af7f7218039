/*
 * A Media extra or a finished recording feeds show, which keeps the path and sets the range
 * selectors over the duration. save reads that path and the selectors, and it runs the cut off the
 * main thread through VideoTrimmerActivity's save, which finishes the screen on success. The
 * recording state is recorder, recording and recordStart, and recorder is non-null only while
 * recording.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.view.View

import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.R
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.service.CreateMergeExtractVideoService
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.VideoTrimmerActivity.Companion.rangeOf
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.VideoTrimmerActivity.Companion.save

import kotlinx.android.synthetic.main.activity_trimmer.*

import java.io.File
import java.io.FileOutputStream

/**
 * Cuts a range of an audio file into a new file of the audio folder. In record mode it first
 * records from the microphone, and the recording is then the file to cut.
 */
class AudioTrimmerActivity : BaseActivity() {

    companion object {
        fun intent(activity: Activity, media: Media, requestCode: Int) {
            val intent = Intent(activity, AudioTrimmerActivity::class.java)
            // The cast picks the Parcelable overload of putExtra, since Media is Serializable too;
            // onCreate reads the extra back with getParcelableExtra.
            intent.putExtra("media", media as Parcelable)
            activity.startActivityForResult(intent, requestCode)
        }

        fun intentRecordAudio(activity: Activity) {
            val intent = Intent(activity, AudioTrimmerActivity::class.java)
            intent.putExtra("record_audio", true)
            activity.startActivity(intent)
        }
    }

    /**
     * Null until a media file or a recording is shown; save does nothing while it is null.
     */
    private var path: String? = null
    var recorder: MediaRecorder? = null
    private var recording: File? = null
    /**
     * stopRecording takes the difference as the duration in ms: for example, started at 10000 and
     * stopped at 25500 gives 15500.
     */
    private var recordStart = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trimmer)
        // The layout is the video trimmer's, and audio has no picture to show.
        video_view.visibility = View.GONE
        intent.getParcelableExtra<Media>("media")?.let { show(it.path, it.duration) }
        if (intent.hasExtra("record_audio")) {
            btn_record.visibility = View.VISIBLE
            // The only state test is whether recorder is null, so one button both starts and
            // stops.
            btn_record.setOnClickListener { if (recorder == null) startRecording() else stopRecording() }
        }
        btn_save.setOnClickListener { save() }
    }

    private fun show(path: String, duration: Long) {
        this.path = path
        txt_name.text = File(path).name
        VideoTrimmerActivity.setUpRange(seek_start, seek_end, txt_range, duration)
    }

    private fun startRecording() {
        val file = File(FileUtils.getAppAudioDirectory(this), "record_${System.currentTimeMillis()}.m4a")
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.path)
            // MediaRecorder needs source, format, encoder and output set before prepare, and
            // prepare before start.
            prepare()
            start()
        }
        // Kept so that stopRecording can show the file once the recorder has let it go.
        recording = file
        recordStart = SystemClock.elapsedRealtime()
        btn_record.setText(R.string.action_stop)
    }

    private fun stopRecording() {
        recorder!!.stop()
        recorder!!.release()
        recorder = null
        btn_record.setText(R.string.action_record)
        // scan gives back the path, so the recording becomes the file to cut, with the measured
        // time as the selectors' range.
        show(CreateMergeExtractVideoService.scan(this, recording!!), SystemClock.elapsedRealtime() - recordStart)
    }

    // MP3 is cut by whole frames into .mp3; MP4 and M4A audio into .m4a.
    private fun save() {
        val source = path ?: return
        val range = rangeOf(seek_start, seek_end)
        // The test ignores case, so SONG.MP3 also takes the frame path.
        val mp3 = source.endsWith(".mp3", true)
        val file = File(FileUtils.getAppAudioDirectory(this), "cut_${System.currentTimeMillis()}." + if (mp3) "mp3" else "m4a")
        save(this) {
            if (mp3) {
                CreateMergeExtractVideoService.mp3Track(source).use { track ->
                    val frames = CreateMergeExtractVideoService.sampleRange(track, range.first.toDouble(), range.last.toDouble())
                    // The chosen frames are written raw, one after another, with no tag before
                    // them.
                    FileOutputStream(file).use { out -> frames.forEach { track.samples[it.toInt()].writeTo(out.channel) } }
                }
                // This path does not go through write, so it hands the file to the media scanner
                // itself.
                CreateMergeExtractVideoService.scan(this, file)
            } else {
                // When no track has sync samples, the cut starts at the selected ms itself rather
                // than at an earlier sample.
                CreateMergeExtractVideoService.clip(this, source, file, range.first, range.last)
            }
        }
    }

    override fun onDestroy() {
        // Frees a recorder that is still running when the screen goes away.
        recorder?.release()
        super.onDestroy()
    }
}
