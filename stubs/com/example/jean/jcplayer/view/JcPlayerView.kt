/*
 * Part of a small replacement for the JcPlayer audio player library, which no registry serves:
 * only the members that the app calls, playing through android.media.MediaPlayer.
 */
package com.example.jean.jcplayer.view

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.TextView

import com.example.jean.jcplayer.JcPlayerManagerListener
import com.example.jean.jcplayer.general.JcStatus
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener
import com.example.jean.jcplayer.model.JcAudio

import java.io.File

/**
 * A player bar that shows the title of the audio it plays.
 */
class JcPlayerView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    // The very list given to initPlaylist, so its positions stay those of the caller's list.
    var myPlaylist: List<JcAudio>? = null
        private set

    private var listener: JcPlayerManagerListener? = null
    private var player: MediaPlayer? = null
    private var current: JcAudio? = null

    fun setJcPlayerManagerListener(listener: JcPlayerManagerListener) {
        this.listener = listener
    }

    // Each audio whose file is missing is reported to onInvalidPathListener.
    fun initPlaylist(playlist: List<JcAudio>, onInvalidPathListener: OnInvalidPathListener?) {
        playlist.filter { !File(it.path.orEmpty()).isFile }.forEach { onInvalidPathListener?.onPathError(it) }
        myPlaylist = playlist
    }

    // Resumes the audio that was paused, or plays another one from its start.
    fun playAudio(audio: JcAudio) {
        val status = JcStatus(audio)
        try {
            if (audio !== current || player == null) {
                player?.release()
                current = audio
                player = MediaPlayer().apply {
                    setDataSource(audio.path)
                    setOnCompletionListener {
                        listener?.onCompletedAudio()
                        listener?.onStopped(status)
                    }
                    prepare()
                }
                listener?.onPreparedAudio(status)
            } else {
                listener?.onContinueAudio(status)
            }
            player!!.start()
            text = audio.title
            listener?.onPlaying(status)
        } catch (e: Exception) {
            listener?.onJcpError(e)
        }
    }

    fun pause() {
        player?.pause()
        current?.let { listener?.onPaused(JcStatus(it)) }
    }
}
