/*
 * The tap on the create button runs encode on an io thread, and the button stays disabled with the
 * progress showing until the result comes back on the main thread. On success the studio screen
 * opens and this one finishes; on failure the button is enabled again and a toast shows. encode
 * writes each picture as a frame at rate 1 and hands the file to the media scanner.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View

import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.R
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.service.CreateMergeExtractVideoService
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.CommonUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_video_edit.*

import org.jcodec.api.SequenceEncoder
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture

import java.io.File

/**
 * Makes a video of the pictures of "list_video", one second each in their order, and opens My
 * Studio with it.
 */
class VideoEditActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_edit)
        @Suppress("UNCHECKED_CAST")
        val pictures = intent.getSerializableExtra("list_video") as ArrayList<Media>
        txt_count.text = getString(R.string.msg_pictures_selected, pictures.size)
        btn_create.setOnClickListener {
            // Disabled so that a second tap cannot start another encode while one is running.
            btn_create.isEnabled = false
            progress_create.visibility = View.VISIBLE
            Single.fromCallable { encode(pictures) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    MyStudioActivity.intent(this)
                    finish()
                }, {
                    btn_create.isEnabled = true
                    progress_create.visibility = View.GONE
                    CommonUtils.showToast(this, getString(R.string.msg_failed))
                })
        }
    }

    // Every picture is scaled to the first one's size, made even for H.264.
    private fun encode(pictures: List<Media>): String {
        // An empty list throws here, and the error reaches the failure branch of the subscription.
        val first = BitmapFactory.decodeFile(pictures[0].path)
        // Clearing the low bit rounds an odd size down, so 1081 becomes 1080 and 720 stays 720.
        val width = first.width and 1.inv()
        val height = first.height and 1.inv()
        val file = File(FileUtils.getAppMainDirectory(this), "video_${System.currentTimeMillis()}.mp4")
        val encoder = SequenceEncoder.createSequenceEncoder(file, 1)
        // One pixel buffer serves every picture, since all of them are scaled to the same width
        // and height.
        val pixels = IntArray(width * height)
        for (picture in pictures) {
            Bitmap.createScaledBitmap(BitmapFactory.decodeFile(picture.path), width, height, true)
                .getPixels(pixels, 0, width, 0, 0, width, height)
            val frame = Picture.create(width, height, ColorSpace.RGB)
            val data = frame.getPlaneData(0)
            // Each ARGB int becomes R, G and B bytes shifted down by 128, so 255 becomes 127 and 0
            // becomes -128; alpha is dropped.
            pixels.forEachIndexed { i, pixel ->
                data[3 * i] = ((pixel shr 16 and 255) - 128).toByte()
                data[3 * i + 1] = ((pixel shr 8 and 255) - 128).toByte()
                data[3 * i + 2] = ((pixel and 255) - 128).toByte()
            }
            encoder.encodeNativeFrame(frame)
        }
        // Writes out the rest of the file, so it must come after the last frame and before the
        // scan.
        encoder.finish()
        return CreateMergeExtractVideoService.scan(this, file)
    }
}
