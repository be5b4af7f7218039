/*
 * Lets the user pick media from device storage and then either open an editing screen or start a
 * merge in a background service. Without the "action_create_video" extra it lists videos and
 * starts CreateMergeExtractVideoService; with it, it lists images and passes them to
 * VideoEditActivity. Two lists are shared state: mListOfMedia backs the grid, and
 * mListOfSelectedMedia backs the horizontal strip of picks. The click handlers keep both lists and
 * each item's isSelected flag in step. The merge result comes back as a local "Merge_video"
 * broadcast that hides the loading group and either finishes or re-enables the button.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.R
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.filter.FilterMode
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Album
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.provider.CPHelper
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.misc.GridSpacingItemDecoration
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.service.CreateMergeExtractVideoService
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.adapter.MediaSelectMergeAdapter
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.adapter.SelectedMediaAdapter
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.CommonUtils
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.StorageUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_video_select_merging.*

class MediaSelectMergingActivity : BaseActivity() {
    val TAG: String = MediaSelectMergingActivity::class.java.simpleName
    lateinit var mVideoSelectMergeAdapter: MediaSelectMergeAdapter
    lateinit var mSelectedVideoAdapter: SelectedMediaAdapter
    // Set only in initData; it picks the album filter, toolbar title, hint text, which storage
    // query runs and what the merge button does.
    var isCreateVideoFromPicture = false
    val mListOfMedia = ArrayList<Media>()
    val mListOfSelectedMedia = ArrayList<Media>()
    // Starts as an empty album; in create-video mode its filter is switched to images before it is
    // handed to the CPHelper queries.
    private var mAlbum: Album = Album.getEmptyAlbum()

    companion object {
        fun intent(activity: Activity) {
            activity.startActivity(Intent(activity, MediaSelectMergingActivity::class.java))
        }

        fun intentCreateVideo(activity: Activity) {
            val intent = Intent(activity, MediaSelectMergingActivity::class.java)
            // initData checks only hasExtra, so the extra's presence turns on create-video mode
            // whatever its value.
            intent.putExtra("action_create_video", true)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_select_merging)
        // initData must run first: initUI reads isCreateVideoFromPicture and attaches the lateinit
        // adapters, which would throw if they were not yet built.
        initData()
        initUI()
        loadMedias()
        // The receiver is registered from onCreate to onDestroy, so a merge that finishes while
        // this screen is in the background still reaches it.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mMessageReceiver, IntentFilter("Merge_video")
            )
    }

    private fun initData() {
        if (intent != null && intent.hasExtra("action_create_video")) {
            isCreateVideoFromPicture = true
            mAlbum.setFilterMode(FilterMode.IMAGES);
        }
        mVideoSelectMergeAdapter = MediaSelectMergeAdapter(this, mListOfMedia,
            { onClickListener(it) },
            { onLongClickListener(it) })
        mSelectedVideoAdapter = SelectedMediaAdapter(
            this,
            mListOfSelectedMedia,
            { onClickSelectedListener(it) },
            { onCancelSelectedListener(it) })
    }

    // Called from the strip's cancel action. It clears the item's flag, writes it back into the
    // grid list, drops it from the strip and refreshes both adapters and the hint.
    private fun onCancelSelectedListener(action: Any) {
        when (action) {
            is Media -> {
                // indexOf matches by Media equality; the item is written back at that position so
                // the grid redraws with its flag cleared.
                val indexOf = mListOfMedia.indexOf(action)
                if (action.isSelected) {
                    action.isSelected = false
                }
                mListOfMedia.set(indexOf, action)
                mVideoSelectMergeAdapter.updateValues(mListOfMedia)
                mVideoSelectMergeAdapter.notifyDataSetChanged()
                mListOfSelectedMedia.remove(action)
                mSelectedVideoAdapter.updateValues(mListOfSelectedMedia)
                mSelectedVideoAdapter.notifyDataSetChanged()
                setMsgText()
            }
        }
    }

    private fun onClickSelectedListener(action: Any) {

    }

    // Toggles an item tapped in the grid. The strip keeps tap order, and that order is what gets
    // sent on. Example: tap A, B, C gives [A, B, C]; tapping B again gives [A, C].
    private fun onClickListener(action: Any) {
        when (action) {
            is Media -> {
                val indexOf = mListOfMedia.indexOf(action)
                if (action.isSelected) {
                    action.isSelected = false
                    mListOfSelectedMedia.remove(action)
                } else {
                    action.isSelected = true
                    mListOfSelectedMedia.add(action)
                }
                mSelectedVideoAdapter.updateValues(mListOfSelectedMedia)
                mSelectedVideoAdapter.notifyDataSetChanged()
                mListOfMedia.set(indexOf, action)
                mVideoSelectMergeAdapter.notifyDataSetChanged()
                setMsgText()
                // Scrolls the strip to its newest entry, e.g. position 2 when three items are
                // picked. The guard avoids scrolling to -1 after the last one is removed.
                if (mListOfSelectedMedia.size > 0) {
                    rv_selected_videos.smoothScrollToPosition(mListOfSelectedMedia.size - 1)
                }
            }
        }

    }

    private fun onLongClickListener(action: Any) {

    }

    // The "please select" hint is shown only while nothing is picked.
    private fun setMsgText() {
        if (mListOfSelectedMedia.size > 0) {
            txt_message_select_video.visibility = View.GONE
        } else {
            txt_message_select_video.visibility = View.VISIBLE
        }
    }


    private fun initUI() {
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            if (isCreateVideoFromPicture) {
                supportActionBar?.title = getString(R.string.title_create_video)
            } else {
                supportActionBar?.title = getString(R.string.title_video_merger)
            }
        }
        // The same count feeds both the spacing decoration and the staggered grid, so the spacing
        // lines up with the spans.
        val column = columnsCount()
        val itemDecoration =
            GridSpacingItemDecoration(column, CommonUtils.dpToPx(2, getActivity()), true)
        rv_videos.setHasFixedSize(true)
        rv_videos.layoutManager =
            StaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL)
        rv_videos.itemAnimator = DefaultItemAnimator()
        rv_videos.addItemDecoration(itemDecoration)
        rv_videos.adapter = mVideoSelectMergeAdapter
        //selected videos
        rv_selected_videos.setHasFixedSize(true)
        rv_selected_videos.layoutManager =
            LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false)
        rv_selected_videos.itemAnimator = DefaultItemAnimator()
        // The strip scrolls sideways, so smoothScrollToPosition in onClickListener moves it
        // horizontally.
        rv_selected_videos.adapter = mSelectedVideoAdapter
        if (isCreateVideoFromPicture) {
            txt_message_select_video.setText(R.string.msg_please_select_image_make_videos)
        }
    }

    // Handles only the merge button. Both modes need at least two picks (size > 1). Example: with
    // one item picked, only the toast appears and nothing is started.
    fun onClick(view: View) {
        when (view.id) {
            R.id.fab_merge_videos -> {
                if (isCreateVideoFromPicture) {
                    if (mListOfSelectedMedia.size > 1) {
                        // Hiding the button keeps a second tap from firing another request before
                        // this screen finishes.
                        findViewById<View>(R.id.fab_merge_videos).visibility =
                            View.GONE
                        val intent = Intent(this, VideoEditActivity::class.java)
                        // A new ArrayList is put in the extra, so the next screen gets a snapshot
                        // of the picks in tap order.
                        intent.putExtra("list_video", ArrayList(mListOfSelectedMedia))
                        startActivity(intent)
                        finish()
                    } else {
                        CommonUtils.showToast(
                            getActivity(),
                            getString(R.string.msg_please_select_more_than_two_picture)
                        )
                    }
                } else {
                    if (mListOfSelectedMedia.size > 1) {
                        // The loading group stays up until mMessageReceiver gets a success or
                        // failure broadcast.
                        group_loading.visibility = View.VISIBLE
                        findViewById<View>(R.id.fab_merge_videos).visibility =
                            View.GONE
                        // The service does the merge off this screen; its result arrives only
                        // through the "Merge_video" broadcast.
                        val intent = Intent(this, CreateMergeExtractVideoService::class.java)
                        intent.putExtra("list_video", ArrayList(mListOfSelectedMedia))
                        startService(intent)
                    } else {
                        CommonUtils.showToast(
                            getActivity(),
                            getString(R.string.msg_please_select_more_than_two_videos)
                        )
                    }
                }
            }
        }
    }

    // Toolbar up acts like back and reports the event as handled; every other item goes to the
    // base class.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun getActivity(): Activity {
        return this@MediaSelectMergingActivity
    }

    fun columnsCount(): Int {
        // Portrait gives 3 columns, any other orientation gives 4.
        return if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 3 else 4
    }

    // Both branches run the storage query on the io scheduler and deliver items on the main
    // thread, since the adapter is touched in onNext. They differ only in the CPHelper call.
    private fun loadMedias() {
        if (isCreateVideoFromPicture) {
            CPHelper.getMediasFromStorage(getActivity(), mAlbum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Media> {
                    override fun onNext(it: Media) {
                        // Each item gets a readable size string before it reaches the adapter.
                        it.sizeInUnit = StorageUtil.convertStorage(it.size)
                        // Items are added one at a time as they are emitted, so the grid fills
                        // while the query is still running.
                        mVideoSelectMergeAdapter.add(it)
                    }

                    override fun onComplete() {
                        Log.d(TAG, "onComplete = ")
                        Log.d(TAG, "Vidoes = ${mListOfMedia.size}")
                    }

                    override fun onError(e: Throwable) {
                        // On error only a toast is shown; items already added stay in the grid.
                        CommonUtils.showToast(getActivity(), getString(R.string.msg_failed))
                    }

                    override fun onSubscribe(d: Disposable) {
                        // The subscription joins the inherited disposables container, which stores
                        // it for later disposal.
                        disposables.add(d)
                    }
                });
        } else {
            // In video mode the same mAlbum is passed, still holding its default filter.
            CPHelper.getAllVideosFromStorage(getActivity(), mAlbum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Media> {
                    override fun onNext(it: Media) {
                        it.sizeInUnit = StorageUtil.convertStorage(it.size)
                        mVideoSelectMergeAdapter.add(it)
                    }

                    override fun onComplete() {
                        Log.d(TAG, "onComplete = ")
                        Log.d(TAG, "Vidoes = ${mListOfMedia.size}")
                    }

                    override fun onError(e: Throwable) {
                        CommonUtils.showToast(getActivity(), getString(R.string.msg_failed))
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                });
        }

    }

    // The failure extra is checked first. A broadcast carrying neither extra changes nothing.
    val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (intent.hasExtra("video_created_failed")) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(
                        getActivity(),
                        getString(R.string.msg_video_merging_failed)
                    )
                    // The button comes back after a failure so the user can try the same selection
                    // again.
                    findViewById<View>(R.id.fab_merge_videos).visibility =
                        View.VISIBLE
                } else if (intent.hasExtra("video_created")) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(
                        getActivity(),
                        getString(R.string.msg_video_merging_success)
                    )
                    // On success the user is taken to MyStudioActivity, and this screen closes so
                    // back does not return to a finished selection.
                    MyStudioActivity.intent(getActivity())
                    finish()
                }
            }

        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in onCreate so the
        // receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }
}
