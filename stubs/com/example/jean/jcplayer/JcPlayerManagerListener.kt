/*
 * Part of a small replacement for the JcPlayer audio player library, which no registry serves:
 * only the members that the app calls, playing through android.media.MediaPlayer.
 */
package com.example.jean.jcplayer

import com.example.jean.jcplayer.general.JcStatus

interface JcPlayerManagerListener {
    fun onPreparedAudio(status: JcStatus)
    fun onCompletedAudio()
    fun onPaused(status: JcStatus)
    fun onContinueAudio(status: JcStatus)
    fun onPlaying(status: JcStatus)
    fun onTimeChanged(status: JcStatus)
    fun onStopped(status: JcStatus)
    fun onJcpError(throwable: Throwable)
}
