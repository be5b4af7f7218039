package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView

import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.R
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.service.CreateMergeExtractVideoService
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.CommonUtils
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.TimeUtil

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_trimmer.*

import java.io.File

/**
 * Shows the video of "Video_path" with a start and an end selector over its "Duration" (ms), and
 * saves that range as a new video in the studio folder.
 */
class VideoTrimmerActivity : BaseActivity() {

    companion object {

        // Both selectors run over the duration, the end one starting at the end; the text shows
        // the range.
        fun setUpRange(start: SeekBar, end: SeekBar, range: TextView, duration: Long) {
            start.max = duration.toInt()
            end.max = duration.toInt()
            end.progress = end.max
            val listener = object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val chosen = rangeOf(start, end)
                    range.text = TimeUtil.getDurationBreakdown(chosen.first) + " - " + TimeUtil.getDurationBreakdown(chosen.last)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            }
            start.setOnSeekBarChangeListener(listener)
            end.setOnSeekBarChangeListener(listener)
            listener.onProgressChanged(end, end.progress, false)
        }

        // The chosen range in ms, whichever selector is the lower.
        fun rangeOf(start: SeekBar, end: SeekBar): LongRange =
            minOf(start.progress, end.progress).toLong()..maxOf(start.progress, end.progress)

        // Runs the saving work off the main thread, then returns RESULT_OK, or shows a toast.
        fun save(activity: Activity, work: () -> String) {
            Single.fromCallable(work)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    CommonUtils.showToast(activity, activity.getString(R.string.msg_saved))
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }, { CommonUtils.showToast(activity, activity.getString(R.string.msg_failed)) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trimmer)
        val path = intent.getStringExtra("Video_path")!!
        txt_name.text = File(path).name
        video_view.setVideoPath(path)
        video_view.start()
        setUpRange(seek_start, seek_end, txt_range, intent.getLongExtra("Duration", 0))
        btn_save.setOnClickListener {
            val range = rangeOf(seek_start, seek_end)
            val file = File(FileUtils.getAppMainDirectory(this), "trim_${System.currentTimeMillis()}.mp4")
            save(this) { CreateMergeExtractVideoService.clip(this, path, file, range.first, range.last) }
        }
    }
}
