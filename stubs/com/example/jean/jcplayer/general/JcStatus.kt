/*
 * Part of a small replacement for the JcPlayer audio player library, which no registry serves:
 * only the members that the app calls, playing through android.media.MediaPlayer.
 */
package com.example.jean.jcplayer.general

import com.example.jean.jcplayer.model.JcAudio

// The audio that a player event is about.
class JcStatus(val jcAudio: JcAudio)
