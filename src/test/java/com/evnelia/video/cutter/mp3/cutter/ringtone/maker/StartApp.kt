/*
 * Runs under Robolectric but asserts nothing. It registers the media provider, builds whichever
 * activity the package's launch intent names, and prints the views under its content.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.providers.media.MediaProvider

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start example (README): does the host's part, launches the launcher activity as the
 * launcher does, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    private fun show(view: View) {
        // Groups are only walked into, never printed. Each leaf with an id prints its resource
        // entry name, and a TextView also prints its text.
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
        else if (view.id != View.NO_ID) println(view.resources.getResourceEntryName(view.id) + ((view as? TextView)?.let { ": " + it.text } ?: ""))
    }

    @Test
    fun start() {
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        show(Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup().get().findViewById(android.R.id.content))
    }
}
