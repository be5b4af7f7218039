package com.evnelia.video.cutter.mp3.cutter.ringtone.maker

import androidx.appcompat.app.AppCompatActivity

/**
 * The common base of the app's screens.
 */
open class BaseActivity : AppCompatActivity()
