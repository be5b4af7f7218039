package com.evnelia.video.cutter.mp3.cutter.ringtone.maker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.android.providers.media.MediaProvider
import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.MainActivity

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.mp4parser.IsoFile
import org.mp4parser.muxer.FileDataSourceImpl
import org.mp4parser.muxer.tracks.MP3TrackImpl
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File

/**
 * The host's part: the media provider stand-in, storage permissions, and background work run at
 * once so that each test sees its results after idling the main looper.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUpHost() {
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    // Copies a test file from src/test/resources/media into a folder of external storage.
    fun copy(name: String, dir: File = Environment.getExternalStorageDirectory(), as_: String = name): File {
        dir.mkdirs()
        val file = File(dir, as_)
        javaClass.getResourceAsStream("/media/$name")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The next screen that the app started, or null.
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    // Starts the activity that the intent names, as the system does.
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    val studio get() = FileUtils.getAppMainDirectory(app)
    val audio get() = FileUtils.getAppAudioDirectory(app)

    // The screen that a tile of the main screen opens.
    fun <T : Activity> fromTile(tile: Int): T {
        Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<View>(tile).performClick()
        return launch(nextStarted()!!)
    }

    fun seconds(file: File): Double = if (file.extension == "mp3") {
        MP3TrackImpl(FileDataSourceImpl(file)).use { it.duration.toDouble() / it.trackMetaData.timescale }
    } else {
        IsoFile(file.path).use { it.movieBox.movieHeaderBox.run { duration.toDouble() / timescale } }
    }

    fun clickRow(list: RecyclerView, position: Int, viewId: Int = 0) {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (viewId == 0) row else row.findViewById<View>(viewId)).performClick()
        idle()
    }
}
