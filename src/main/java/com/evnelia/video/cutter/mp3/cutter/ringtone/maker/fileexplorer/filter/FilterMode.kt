package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.filter

/**
 * The kind of media that an album lists.
 */
enum class FilterMode {
    VIDEO, AUDIO, IMAGES
}
