/*
 * Hosts the alternative audio trimming screen, which only inflates its layout. Callers start it
 * through the companion helper, so its result returns to the caller's onActivityResult under the
 * request code they pass.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.R

class AudioTrimmerActivityAlternative : AppCompatActivity() {

    companion object {
        fun intent(
            activity: Activity,
            requestCode: Int
        ) {
            val intent = Intent(activity, AudioTrimmerActivityAlternative::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_trim_alternative)
    }
}
