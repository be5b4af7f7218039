/*
 * Part of a small replacement for the JcPlayer audio player library, which no registry serves:
 * only the members that the app calls, playing through android.media.MediaPlayer.
 */
package com.example.jean.jcplayer.model

class JcAudio(val title: String?, val path: String?) {
    companion object {
        @JvmStatic
        fun createFromFilePath(title: String?, path: String?) = JcAudio(title, path)
    }
}
