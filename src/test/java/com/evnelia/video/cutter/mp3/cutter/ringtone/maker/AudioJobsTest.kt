/*
 * Robolectric tests of the audio screens, driven by taps: the audio list in My Studio, cutting MP3
 * and M4A files, recording from the microphone and then cutting, pick mode, and the alternative
 * trimmer. Each test copies media into external storage and opens screens from main-screen tiles
 * or intent helpers. It then checks the lists, the activity results, and output lengths that
 * seconds() reads with mp4parser.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker

import android.app.Activity
import android.media.MediaRecorder
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.AudioSelectActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.AudioTrimmerActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.AudioTrimmerActivityAlternative
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.MyStudioActivity

import kotlinx.android.synthetic.main.activity_audio_select.*
import kotlinx.android.synthetic.main.activity_trimmer.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource

import java.io.File
import java.time.Duration

class AudioJobsTest : AppTest() {

    /**
     * A bare activity used only as the caller for the helpers that start a screen for a result.
     */
    private fun caller() = Robolectric.buildActivity(Activity::class.java).setup().get()

    // Cuts 0.5 s to 1.5 s of what the trimmer shows and gives the new file.
    private fun cut(trimmer: AudioTrimmerActivity): File {
        trimmer.seek_start.progress = 500
        trimmer.seek_end.progress = 1500
        trimmer.btn_save.performClick()
        idle()
        // The cut has to report success before its output is looked for. The file taken is the one
        // whose name sorts last among those starting with cut_.
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).resultCode)
        return audio.listFiles()!!.filter { it.name.startsWith("cut_") }.maxByOrNull { it.name }!!
    }

    @Test
    fun audioStudioListsTheAudioFolderAndPlaysPausesAndDeletes() {
        for (file in listOf(copy("tone.mp3", audio, "a.mp3"), copy("tone.m4a", audio, "b.m4a"))) {
            // Gives the shadow player a 2000 ms length for each path, so that it has media info
            // when the screen plays these files.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(2000, 0))
        }
        // This copy sits at the storage root, outside the audio folder, so the two-name list shows
        // that only that folder is listed.
        copy("tone.mp3")
        fromTile<MyStudioActivity>(R.id.view_my_studio).findViewById<View>(R.id.img_audio_gallary).performClick()
        val studio = launch<AudioSelectActivity>(nextStarted()!!)
        assertEquals(listOf("a.mp3", "b.m4a"), studio.mListAudioMedia.map { it.name })

        // The action button on row 1 plays b.m4a and selects index 1. A second tap pauses it and
        // resets the selection to -1.
        clickRow(studio.rv_audios, 1, R.id.img_action)
        assertEquals("b.m4a", studio.jcplayer.text)
        assertEquals(1, studio.mAudioAdapter.selectedPlayAudio)
        clickRow(studio.rv_audios, 1, R.id.img_action)
        assertEquals(-1, studio.mAudioAdapter.selectedPlayAudio)

        // Tapping the row itself opens a dialog. Its neutral button deletes a.mp3 and leaves one
        // row, and its positive button plays that row, now b.m4a at index 0.
        clickRow(studio.rv_audios, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertFalse(File(audio, "a.mp3").exists())
        assertEquals(1, studio.rv_audios.adapter!!.itemCount)
        clickRow(studio.rv_audios, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, studio.mAudioAdapter.selectedPlayAudio)
        assertEquals("b.m4a", studio.jcplayer.text)
    }

    @Test
    fun theCutterWritesTheRangeOfAnMp3AndAnM4a() {
        copy("tone.m4a")
        copy("tone.mp3")
        copy("sound.mp4")
        val select = fromTile<AudioSelectActivity>(R.id.view_picture_audio_cutter)
        assertEquals(listOf("tone.m4a", "tone.mp3"), select.mListAudioMedia.map { it.name })
        // sound.mp4 is left out of the list. Row 0 is the M4A and row 1 the MP3, and each cut
        // keeps its source's extension and lasts one second, give or take 0.03 s.
        for ((row, extension) in listOf(0 to "m4a", 1 to "mp3")) {
            clickRow(select.rv_audios, row)
            val file = cut(launch(nextStarted()!!))
            assertEquals(extension, file.extension)
            assertEquals(1.0, seconds(file), 0.03)
        }
    }

    @Test
    fun aRecordingFromTheMicrophoneIsThenCut() {
        val trimmer = fromTile<AudioTrimmerActivity>(R.id.view_record_audio)
        trimmer.btn_record.performClick()
        val recorder = shadowOf(trimmer.recorder!!)
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.audioSource)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.state)
        val recording = File(recorder.outputPath)
        assertEquals(audio, recording.parentFile)

        // Two seconds pass on the shadow clock. The second tap then stops and releases the
        // recorder and shows the recording's file name.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        trimmer.btn_record.performClick()
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.state)
        assertEquals(recording.name, trimmer.txt_name.text)
        copy("tone.m4a", audio, recording.name) // what a microphone would have written
        assertEquals(1.0, seconds(cut(trimmer)), 0.03)
    }

    @Test
    fun pickModeReturnsThePathOfTheTappedAudio() {
        val tone = copy("tone.mp3")
        // Started through this helper with a request code, the screen is in pick mode. A row tap
        // finishes it with RESULT_OK and the file's plain path under audio_uri.
        AudioSelectActivity.intent(caller(), 7)
        val pick = launch<AudioSelectActivity>(nextStarted()!!)
        clickRow(pick.rv_audios, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        assertEquals(tone.path, shadowOf(pick).resultIntent.getStringExtra("audio_uri"))
    }

    @Test
    fun theAlternativeTrimmerOpensOnItsLayout() {
        AudioTrimmerActivityAlternative.intent(caller(), 8)
        val screen = launch<AudioTrimmerActivityAlternative>(nextStarted()!!)
        // Checks only that the screen inflates a layout whose root is a FrameLayout.
        assertEquals(FrameLayout::class.java, screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).javaClass)
    }
}
