/*
 * Lists the videos saved in the app's main directory as a grid and lets the user play, share or
 * delete each one. onCreate fills in the album path and builds the adapter, attaches that adapter
 * to the RecyclerView, then streams Media items from CPHelper on an IO thread into the adapter on
 * the main thread. One list backs the adapter, the empty-state text and the playlist handed to
 * PlayerActivity. Tapping an item opens a three-button dialog whose callbacks carry out the chosen
 * action.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.R
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.data.StorageHelper
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Album
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.provider.CPHelper
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.misc.GridSpacingItemDecoration
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.adapter.MyStudioVideoAdapter
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.player.PlayerActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.AlertDialogHelper
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.CommonUtils
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.RealPathUtil
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.StorageUtil
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.TimeUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_studio.*

import java.io.File

class MyStudioActivity : BaseActivity() {
    companion object {
        fun intent(activity: Activity) {
            activity.startActivity(Intent(activity, MyStudioActivity::class.java))
        }
    }
    val TAG = MyStudioActivity::class.java.simpleName
    val mAlbum = Album.getEmptyAlbum()
    lateinit var mMyStudioVideoAdapter: MyStudioVideoAdapter
    /**
     * Handed to the adapter in initData. onComplete and playVideo read this list, so they rely on
     * the adapter adding to and removing from this same instance.
     */
    val mListOfTrimmedVideo = arrayListOf<Media>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_studio)
        // Order matters: initUI reads the lateinit mMyStudioVideoAdapter, which is only set in
        // initData. Swapping these two calls throws UninitializedPropertyAccessException.
        initData()
        initUI()
        loadMedias()
    }

    private fun initUI() {
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = getString(R.string.label_my_studio)
        }
        // The same column count goes to both the spacing decoration and the layout manager, so the
        // offsets computed per column match the columns actually laid out.
        val columnsCount = columnsCount()
        val itemOffsetPixels = CommonUtils.dpToPx(2, getActivity())
        val decoration = GridSpacingItemDecoration(columnsCount, itemOffsetPixels, true)
        rv_videos_studio.setHasFixedSize(true)
        rv_videos_studio.layoutManager = StaggeredGridLayoutManager(columnsCount, StaggeredGridLayoutManager.VERTICAL
        )
        rv_videos_studio.itemAnimator = DefaultItemAnimator()
        rv_videos_studio.addItemDecoration(decoration)
        rv_videos_studio.adapter = mMyStudioVideoAdapter
    }

    private fun initData() {
        mAlbum.path = FileUtils.getAppMainDirectory(getActivity()).absolutePath
        // Callbacks are passed as function references, so the adapter hands back whatever object
        // was tapped. onClickListener acts only on Media and ignores anything else.
        mMyStudioVideoAdapter = MyStudioVideoAdapter(getActivity(),
            mListOfTrimmedVideo,
            this@MyStudioActivity::onClickListener,
            this@MyStudioActivity::onLongClickListener)
    }

    private fun onLongClickListener(action: Any) {
    }

    private fun onClickListener(action: Any) {
       when(action) {
           is Media -> {
               val helper = AlertDialogHelper(getActivity())
               helper.setCallBack(object : AlertDialogHelper.AlertDialogListener {
                   override fun onPositiveClick(from: Int) {
                       playVideo(action)
                   }

                   override fun onNegativeClick(from: Int) {
                       // getUriForFile needs the authority of the provider declared in the
                       // manifest and a file under its configured paths, or it throws
                       // IllegalArgumentException. After sharing, this screen closes.
                       val uriForFile = FileProvider.getUriForFile(getActivity(),
                           "$packageName.provider",
                           File(action.path))
                       CommonUtils.shareFile(getActivity(), uriForFile, "video/*")
                       finish()
                   }

                   override fun onNeutralClick(from: Int) {
                       // The file to delete is resolved from the media's content URI rather than
                       // from action.path. The item is then dropped from the adapter and the whole
                       // list is redrawn.
                       StorageHelper.deleteFile(getActivity(), File(RealPathUtil.getPathFromUri(getActivity(), action.uri)))
                       mMyStudioVideoAdapter.removeOneMedia(action)
                       mMyStudioVideoAdapter.notifyDataSetChanged()
                   }
               })
               helper.showAlertDialog(getString(R.string.app_name),
                   getString(R.string.msg_choose_action),
                   getString(R.string.action_play),
                   getString(R.string.action_share),
                   getString(R.string.action_delete))
           }
       }
    }

    private fun playVideo(action: Media) {
        // indexOf relies on Media equality and gives -1 if the item is not in the list.
        val index = mListOfTrimmedVideo.indexOf(action)
        val intent = Intent(getActivity(), PlayerActivity::class.java).apply {
            setAction("VIEW_LIST")
            // A new ArrayList copy goes into the extra, so the player gets the list as it stood at
            // the tap, together with the tapped item's position.
            putExtra("list_status", ArrayList(mListOfTrimmedVideo))
            putExtra("current_position", index)
        }
        startActivity(intent)
    }

    private fun loadMedias() {
        // The query runs on the IO scheduler, and each Media is delivered on the main thread,
        // where changing the adapter and views is allowed.
        CPHelper.getVideoMediaFromStorage(getActivity(), mAlbum).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Media> {
                override fun onSubscribe(d: Disposable) {
                    // Keeps the subscription in the disposables inherited from BaseActivity.
                    disposables.add(d)
                }

                override fun onNext(media: Media) {
                    // Size and duration are formatted once here, so the adapter only shows ready
                    // strings. A duration of zero or less leaves humanReadAbleTime as it was.
                    media.sizeInUnit = StorageUtil.convertStorage(media.size)
                    if (media.duration > 0) {
                        media.humanReadAbleTime = TimeUtil.getDurationBreakdown(media.duration)
                    }
                    // Items appear one by one as they arrive, not after the whole query finishes.
                    mMyStudioVideoAdapter.add(media)
                }

                // A failed query ends the list with a message, and the empty state as at the end.
                override fun onError(e: Throwable) {
                    CommonUtils.showToast(getActivity(), getString(R.string.msg_failed))
                    onComplete()
                }
                override fun onComplete() {
                    Log.d(TAG, "onComplete = size =  " + mListOfTrimmedVideo.size)
                    if (mListOfTrimmedVideo.size > 0) {
                        txt_no_video.visibility = View.GONE
                    } else {
                        txt_no_video.visibility = View.VISIBLE
                    }
                }
            })
    }

    fun columnsCount(): Int {
        // Portrait gets 3 columns; landscape and any other orientation value get 4.
        return if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 3 else 4
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar's up arrow, enabled in initUI, acts like the back key.
        if (item.itemId == android.R.id.home) {
            getActivity().onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    fun getActivity(): Activity {
        return this
    }

    fun onClick(view: View) {
        when(view.id){
            R.id.img_audio_gallary -> {
                // The audio gallery icon opens the audio studio screen.
                AudioSelectActivity.intentAudioStudioActivity(getActivity())
            }
        }
    }
}
