/*
 * Shows a grid of the device's videos and, depending on how the screen was launched, either opens
 * a tapped video in the trimmer or hands it to a background service that extracts its audio.
 * onCreate runs initData before initUI because initData builds the adapter that initUI attaches to
 * the RecyclerView. loadMedias then streams videos into that adapter. The "extract_audio" extra
 * chooses which path a tap takes. The extraction result comes back as a local broadcast to
 * mMessageReceiver, which hides the loading group that the tap showed. When the trimmer returns
 * OK, the list is cleared and reloaded.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.R
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.filter.FilterMode
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Album
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.provider.CPHelper
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.misc.GridSpacingItemDecoration
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.service.CreateMergeExtractVideoService
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.adapter.PictureVideoAdapter
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.CommonUtils
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.StorageUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_video_gallery_view.*

class VideoSelectActivity : BaseActivity() {

    val TAG = VideoSelectActivity::class.java.simpleName

    // Set once in initData. It is true only when the launching intent carries "extract_audio",
    // whatever value that extra holds.
    private var isExtractVideo: Boolean = false

    // The same list is passed to the adapter in initData and handed back to it after being cleared
    // in onActivityResult.
    lateinit var mListOfVideos: ArrayList<Media>

    lateinit var mVideosAdapter: PictureVideoAdapter

    // Starts as the empty album. initData replaces it with the all-media album filtered to videos,
    // and loadMedias uses that album as its query.
    private var mAlbum: Album = Album.getEmptyAlbum()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_gallery_view)
        initData()
        initUI()
        loadMedias()
        // The receiver is registered from onCreate to onDestroy, so an extraction that finishes
        // while this screen is in the background still reaches it.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                mMessageReceiver,
                IntentFilter("event_extract_audio")
            )
    }

    private fun initUI() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.also {
            it.setDisplayHomeAsUpEnabled(true)
            it.setTitle(getString(R.string.title_select_video))
        }

        // Portrait gives 3 columns and any other orientation gives 4. The decoration gets the same
        // span count and a 2dp gap converted to pixels, so the spacing matches the column count.
        val spanCount = columnsCount()
        val space = CommonUtils.dpToPx(2, getActivity())
        val itemDecoration = GridSpacingItemDecoration(spanCount, space, true)
        rv_vidoes.layoutManager =
            StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        rv_vidoes.itemAnimator = DefaultItemAnimator()
        rv_vidoes.addItemDecoration(itemDecoration)
        rv_vidoes.setHasFixedSize(true)
        rv_vidoes.adapter = mVideosAdapter
    }

    private fun initData() {
        // hasExtra checks only for presence, so an "extract_audio" extra set to false would still
        // select the extraction path.
        isExtractVideo = intent != null && intent.hasExtra("extract_audio")

        mAlbum = Album.getAllMediaAlbum()
        mAlbum.setFilterMode(FilterMode.VIDEO)
        mListOfVideos = ArrayList()
        mVideosAdapter = PictureVideoAdapter(
            getActivity(),
            mListOfVideos,
            ::onClickListener,
            ::onLongClickListener
        )
    }

    // Adapter click callback. It takes Any, so an action that is not a Media is ignored.
    private fun onClickListener(action: Any) {
        if (action is Media) {
            Log.d(TAG, "Media  = " + action.file!!.absoluteFile)
            if (isExtractVideo) {
                // Only one service task runs at a time. If the service is already running, a toast
                // is shown and nothing is started. Otherwise the loading group stays visible until
                // mMessageReceiver sees a failure or success broadcast.
                if (!CommonUtils.isMyServiceRunning(
                        getActivity(),
                        CreateMergeExtractVideoService::class.java
                    )
                ) {
                    group_loading.visibility = View.VISIBLE
                    val intent = Intent(getActivity(), CreateMergeExtractVideoService::class.java)
                    intent.putExtra("extra_media", action as Parcelable)
                    intent.putExtra("extract_audio", true)
                    startService(intent)
                } else {
                    CommonUtils.showToast(
                        getActivity(), getString(R.string.msg_please_wait_other_task_running)
                    )
                }
            } else {
                trimVideo(action)
            }
        }
    }

    // The trimmer receives a file path resolved from the media's content uri, plus its duration.
    // Request code 101 is the one onActivityResult checks.
    private fun trimVideo(action: Media) {
        val intent = Intent(getActivity(), VideoTrimmerActivity::class.java)
        intent.putExtra("Video_path", FileUtils.getPath(getActivity(), action.uri))
        intent.putExtra("Duration", action.duration)
        startActivityForResult(intent, 101)
    }

    // The query runs on the io scheduler and its callbacks run on the main thread, so the view
    // updates below happen on the UI thread. The subscription is added to the inherited
    // disposables collection.
    private fun loadMedias() {
        CPHelper.getAllVideosFromStorage(getActivity(), mAlbum)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Media> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                    progressBar.visibility = View.VISIBLE
                }

                override fun onNext(video: Media) {
                    // The spinner shown in onSubscribe is hidden at the first item, so the grid
                    // fills while later items are still arriving.
                    progressBar.visibility = View.GONE
                    // The raw size is converted to a display string before the item reaches the
                    // adapter.
                    video.sizeInUnit = StorageUtil.convertStorage(video.size)
                    mVideosAdapter.add(video)
                }

                override fun onError(e: Throwable) {
                    progressBar.visibility = View.GONE
                    Log.d(TAG, "Error = " + e.message)
                }

                override fun onComplete() {
                    progressBar.visibility = View.GONE
                    // The empty-state text is decided only here. Under the RxJava contract, an
                    // error ends the stream without onComplete, so after a failure the text keeps
                    // its previous visibility.
                    if (mVideosAdapter.getMediaList().size > 0) {
                        txt_no_media.visibility = View.GONE
                    } else {
                        txt_no_media.visibility = View.VISIBLE
                    }
                    Log.d(TAG, "onComplete = ")
                    Log.d(TAG, "Vidoes = " + mListOfVideos.size)
                }
            })
    }

    // Returns this activity and serves as the Activity context throughout the class.
    private fun getActivity(): Activity {
        return this
    }

    // Long clicks are passed to the adapter but have no effect.
    private fun onLongClickListener(action: Any) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                getActivity().onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the trimmer triggers a reload; a cancel keeps the current grid.
        // The list is cleared and pushed to the adapter so the old items disappear before
        // loadMedias adds the fresh ones.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            mListOfVideos.clear()
            mVideosAdapter.updateValues(mListOfVideos)
            mVideosAdapter.notifyDataSetChanged()
            loadMedias()
        }
    }

    companion object {
        /**
         * A plain launch without the extra, so taps open the trimmer.
         */
        fun intent(activity: Activity) {
            val intent = Intent(activity, VideoSelectActivity::class.java)
            activity.startActivity(intent)
        }

        /**
         * Sets the flag that initData reads, so taps start audio extraction instead of trimming.
         */
        fun intentExtractAudio(activity: Activity) {
            val intent = Intent(activity, VideoSelectActivity::class.java)
            intent.putExtra("extract_audio", true)
            activity.startActivity(intent)
        }
    }

    // Called by initUI to choose the grid's span count from the current orientation.
    fun columnsCount(): Int {
        return when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                3
            }
            else -> 4
        }
    }

    // Receives the result of the audio extraction started from this screen
    val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                // Failure is checked first, so an intent carrying both extras counts as a failure.
                // An intent with neither extra changes nothing and leaves the loading group
                // visible.
                if (intent.hasExtra("audio_extract_failed")) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(this@VideoSelectActivity, getString(R.string.msg_failed))
                } else if (intent.hasExtra("audio_created")) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(
                        this@VideoSelectActivity,
                        getString(R.string.msg_audio_extracted_from_video)
                    )
                    // After a success it opens the audio screen. This activity is not finished, so
                    // going back returns here.
                    AudioSelectActivity.intentAudioStudioActivity(this@VideoSelectActivity)
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }
}
