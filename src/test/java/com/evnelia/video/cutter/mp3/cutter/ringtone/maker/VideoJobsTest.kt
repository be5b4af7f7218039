/*
 * Robolectric tests of the video jobs, each driven from its screen: trimming, extracting the sound
 * track, merging videos, making a video from pictures, and the My Studio list with its player.
 * Screens hand work to CreateMergeExtractVideoService, and runService runs that work after the
 * screen starts it. Outputs in the studio or audio folder are measured with mp4parser through
 * seconds().
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.service.CreateMergeExtractVideoService
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.AudioSelectActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.MediaSelectMergingActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.MyStudioActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.VideoEditActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.VideoSelectActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.VideoTrimmerActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.player.PlayerActivity

import kotlinx.android.synthetic.main.activity_my_studio.*
import kotlinx.android.synthetic.main.activity_trimmer.*
import kotlinx.android.synthetic.main.activity_video_edit.*
import kotlinx.android.synthetic.main.activity_video_gallery_view.*
import kotlinx.android.synthetic.main.activity_video_select_merging.fab_merge_videos
import kotlinx.android.synthetic.main.activity_video_select_merging.rv_selected_videos
import kotlinx.android.synthetic.main.activity_video_select_merging.rv_videos

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mp4parser.IsoFile
import org.mp4parser.boxes.iso14496.part12.TrackBox
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.io.File

class VideoJobsTest : AppTest() {

    // Runs the service that the screen started, as the system would.
    private fun runService(): Intent {
        // Robolectric only records started services. So the recorded intent is popped, and the
        // service is created and given one start command by hand. Idling afterwards lets whatever
        // the service posted to the main looper reach the screen.
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildService(CreateMergeExtractVideoService::class.java, intent).create().startCommand(0, 1)
        idle()
        return intent
    }

    private fun names(list: List<Media>) = list.map { it.name }

    @Test
    fun trimmingSavesTheRangeAsANewVideoAndTheListReloads() {
        val video = copy("sound.mp4")
        // tone.mp3 is copied so that a one-row list shows audio files are left out. The empty-list
        // text also stays hidden.
        copy("tone.mp3")
        val select = fromTile<VideoSelectActivity>(R.id.view_video_trimmer)
        assertEquals(listOf("sound.mp4"), names(select.mListOfVideos))
        assertEquals(View.GONE, select.txt_no_media.visibility)
        clickRow(select.rv_vidoes, 0)
        val trim = nextStarted()!!
        // The row's intent carries the path and the 2000 ms length that the media provider read
        // from the file.
        assertEquals(video.path, trim.getStringExtra("Video_path"))
        assertEquals(2000L, trim.getLongExtra("Duration", 0))

        val trimmer = launch<VideoTrimmerActivity>(trim)
        // Moving only the start to 1000 of the 2000 ms leaves about one second, saved as the
        // single file in the studio folder.
        trimmer.seek_start.progress = 1000
        trimmer.btn_save.performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).resultCode)
        assertEquals(1.0, seconds(studio.listFiles()!!.single()), 0.1)

        // Handing the trimmer's result back makes the list query again. It now finds the trimmed
        // video too, two rows in all.
        shadowOf(select).receiveResult(trim, Activity.RESULT_OK, null)
        idle()
        assertEquals(2, select.rv_vidoes.adapter!!.itemCount)
    }

    @Test
    fun extractingWritesTheSoundTrackOrBroadcastsTheFailure() {
        copy("silent.mp4")
        copy("sound.mp4")
        val select = fromTile<VideoSelectActivity>(R.id.view_picture_audio_extractor)
        // Row 1 is sound.mp4, and the loading group stays visible until the service has run.
        clickRow(select.rv_vidoes, 1)
        assertEquals(View.VISIBLE, select.group_loading.visibility)
        // The user leaves the screen while the service works; the result still reaches it.
        Instrumentation().callActivityOnPause(select)
        runService()
        // The whole two-second sound track lands in the audio folder, loading is hidden, and the
        // next started intent carries extra_audio_studio.
        assertEquals(2.0, seconds(audio.listFiles()!!.single()), 0.05)
        assertEquals(View.GONE, select.group_loading.visibility)
        assertTrue(nextStarted()!!.hasExtra("extra_audio_studio"))

        // silent.mp4 has no sound track, so no file is added, loading is still hidden and no
        // screen is started.
        clickRow(select.rv_vidoes, 0)
        runService()
        assertEquals(1, audio.listFiles()!!.size)
        assertEquals(View.GONE, select.group_loading.visibility)
        assertEquals(null, nextStarted())
    }

    @Test
    fun mergingAppendsTheVideosInTapOrderAndOpensMyStudio() {
        copy("sound.mp4", as_ = "a.mp4")
        copy("silent.mp4", as_ = "b.mp4")
        copy("sound.mp4", as_ = "c.mp4")
        MediaSelectMergingActivity.intent(Robolectric.buildActivity(Activity::class.java).setup().get())
        val merging = launch<MediaSelectMergingActivity>(nextStarted()!!)
        // With only c.mp4 picked, the merge is refused with a toast.
        clickRow(merging.rv_videos, 2)
        merging.fab_merge_videos.performClick()
        assertEquals(merging.getString(R.string.msg_please_select_more_than_two_videos), ShadowToast.getTextOfLatestToast())

        // b.mp4 is picked and then removed through its action button in the selected list, which
        // also unmarks it in the main list. Picking a.mp4 then gives the order c, a.
        clickRow(merging.rv_videos, 1)
        clickRow(merging.rv_selected_videos, 1, R.id.img_action)
        assertFalse(merging.mListOfMedia[1].isSelected)
        clickRow(merging.rv_videos, 0)
        assertEquals(listOf("c.mp4", "a.mp4"), names(merging.mListOfSelectedMedia))
        merging.fab_merge_videos.performClick()
        Instrumentation().callActivityOnPause(merging)
        runService()
        // Two two-second videos appended give about four seconds, and My Studio opens next.
        assertEquals(4.0, seconds(studio.listFiles()!!.single()), 0.1)
        assertEquals(MyStudioActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun picturesBecomeAVideoOfOneSecondEach() {
        copy("sound.mp4")
        // Red PNGs of 33, 40 and 20 pixels wide by 20 high are written to the storage root.
        // sound.mp4 is there too, yet only the pictures are listed in this mode.
        for ((name, size) in listOf("a.png" to 33, "b.png" to 40, "c.png" to 20)) {
            File(Environment.getExternalStorageDirectory(), name).outputStream().use {
                Bitmap.createBitmap(size, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        val picker = fromTile<MediaSelectMergingActivity>(R.id.view_picture_create_video)
        assertEquals(listOf("a.png", "b.png", "c.png"), names(picker.mListOfMedia))
        clickRow(picker.rv_videos, 0)
        picker.fab_merge_videos.performClick()
        assertEquals(picker.getString(R.string.msg_please_select_more_than_two_picture), ShadowToast.getTextOfLatestToast())
        // Picking c and then b makes three pictures. The merge button opens the edit screen, whose
        // create button writes the video.
        clickRow(picker.rv_videos, 2)
        clickRow(picker.rv_videos, 1)
        picker.fab_merge_videos.performClick()

        val edit = launch<VideoEditActivity>(nextStarted()!!)
        edit.btn_create.performClick()
        idle()
        val video = studio.listFiles()!!.single()
        // One second per picture gives three seconds. The single track's header says 32 by 20, and
        // My Studio opens afterwards.
        assertEquals(3.0, seconds(video), 0.01)
        IsoFile(video.path).use {
            val header = it.movieBox.getBoxes(TrackBox::class.java).single().trackHeaderBox
            assertEquals(32.0, header.width, 0.0)
            assertEquals(20.0, header.height, 0.0)
        }
        assertEquals(MyStudioActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    private fun chooseInDialog(studio: MyStudioActivity, row: Int, button: Int) {
        clickRow(studio.rv_videos_studio, row)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    private fun studioWithTwoVideos(): MyStudioActivity {
        // Opened first on an empty folder, My Studio shows the no-video text. Then a.mp4 and b.mp4
        // go into the studio folder and silent.mp4 to the root, and a new My Studio is opened so
        // that it lists only the two.
        assertEquals(View.VISIBLE, fromTile<MyStudioActivity>(R.id.view_my_studio).txt_no_video.visibility)
        copy("sound.mp4", studio, "a.mp4")
        copy("silent.mp4", studio, "b.mp4")
        copy("silent.mp4")
        return fromTile(R.id.view_my_studio)
    }

    @Test
    fun myStudioListsItsVideosAndPlaysDeletesAndShares() {
        val studio = studioWithTwoVideos()
        assertEquals(listOf("a.mp4", "b.mp4"), names(studio.mListOfTrimmedVideo))
        // The first row shows a.mp4's size and its two-second length as 0:02.
        val row = studio.rv_videos_studio.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("14.4 KB", row.findViewById<TextView>(R.id.txt_size).text)
        assertEquals("0:02", row.findViewById<TextView>(R.id.txt_duration).text)

        // In the row dialog, positive plays, neutral deletes and negative shares. Positive on row
        // 1 starts the player on the list at position 1.
        chooseInDialog(studio, 1, AlertDialog.BUTTON_POSITIVE)
        val play = nextStarted()!!
        assertEquals("VIEW_LIST", play.action)
        assertEquals(1, play.getIntExtra("current_position", -1))

        chooseInDialog(studio, 1, AlertDialog.BUTTON_NEUTRAL)
        // this.studio is the studio folder from AppTest, because the local studio names the
        // screen.
        assertFalse(File(this.studio, "b.mp4").exists())
        assertEquals(1, studio.rv_videos_studio.adapter!!.itemCount)

        chooseInDialog(studio, 0, AlertDialog.BUTTON_NEGATIVE)
        @Suppress("DEPRECATION")
        val share = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Sharing goes through a chooser, and the stream is a content uri under the app's provider
        // authority, not a file path.
        assertEquals("content://${app.packageName}.provider/external/VideoCutter/a.mp4", share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun thePlayerPlaysTheChosenVideoThenTheNextOnes() {
        val studio = studioWithTwoVideos()
        chooseInDialog(studio, 0, AlertDialog.BUTTON_POSITIVE)
        // The player's content root is a VideoView. It starts on a.mp4, and firing its completion
        // listener moves it to b.mp4.
        val player = launch<PlayerActivity>(nextStarted()!!)
        val video = shadowOf(player.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VideoView)
        assertEquals(File(this.studio, "a.mp4").path, video.videoPath)
        video.onCompletionListener.onCompletion(null)
        assertEquals(File(this.studio, "b.mp4").path, video.videoPath)
    }
}
