/*
 * The screen is a VideoView built in code. position indexes the list and moves on at each
 * completion until the list ends, after which the last video stays stopped.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.player

import android.os.Bundle
import android.widget.VideoView

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media

/**
 * Plays the video at "current_position" of "list_status", then the ones after it.
 */
class PlayerActivity : BaseActivity() {

    private lateinit var videoView: VideoView
    private lateinit var videos: ArrayList<Media>
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoView = VideoView(this)
        setContentView(videoView)
        @Suppress("UNCHECKED_CAST")
        videos = intent.getSerializableExtra("list_status") as ArrayList<Media>
        // Defaults to 0 when the extra is missing; a value outside the list throws in play.
        position = intent.getIntExtra("current_position", 0)
        // The increment comes before the test: with 3 videos, the completion at position 2 makes
        // it 3, which fails the test, so playback ends.
        videoView.setOnCompletionListener { if (++position < videos.size) play() }
        play()
    }

    private fun play() {
        videoView.setVideoPath(videos[position].path)
        videoView.start()
    }
}
