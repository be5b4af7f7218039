/*
 * Shows a list of audio files from device storage and lets the user preview them in an embedded
 * player; how a tapped row is handled depends on how the screen was started. onCreate runs
 * initData (mode flags and adapter), then initUI (toolbar, list, player listener), then
 * loadMedias. loadMedias reads media on an io thread and adds each item to the adapter on the main
 * thread. When the stream ends it builds jcAudios from mListAudioMedia and hands it to the player.
 * The adapter's selectedPlayAudio holds the index of the playing row, or -1; the play/pause
 * handler and the player's pause and stop callbacks keep it current.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.deep.videotrimmer.utils.FileUtils
import com.example.jean.jcplayer.JcPlayerManagerListener
import com.example.jean.jcplayer.general.JcStatus
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener
import com.example.jean.jcplayer.model.JcAudio
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.R
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.data.StorageHelper
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.filter.FilterMode
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Album
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.provider.CPHelper
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.adapter.AudioAdapter
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.AlertDialogHelper
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.CommonUtils
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.RealPathUtil
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.StorageUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_audio_select.*

import java.io.File

class AudioSelectActivity : BaseActivity(), OnInvalidPathListener,
    JcPlayerManagerListener {

    /**
     * Set by initData. onClickListener checks it before isAudioStudio, so if both extras are
     * present, the cut mode wins.
     */
    private var isCutAudio = false
    private var isAudioStudio = false

    val TAG = AudioSelectActivity::class.java.simpleName

    /**
     * lateinit and assigned in initData. initUI reads it, so initData must run first.
     */
    lateinit var mAudioAdapter: AudioAdapter
    /**
     * The code relies on index i here, adapter row i and playlist entry i all naming the same
     * file. indexOf results are used directly as playlist positions.
     */
    var mListAudioMedia = ArrayList<Media>()

    /**
     * initData sets its filter to AUDIO. Only studio mode gives it a path, the app's audio
     * directory.
     */
    private var mAlbum = Album.getEmptyAlbum()

    private val activity: Activity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_select)
        // The order matters: initUI attaches the adapter created here, and loadMedias fills that
        // adapter.
        initData()
        initUI()
        loadMedias()
    }

    private fun initData() {
        // The mode is chosen by the presence of the extra, not by its value
        if (intent != null && intent.hasExtra("extra_audio_cutter")) {
            isCutAudio = true
        }
        if (intent != null && intent.hasExtra("extra_audio_studio")) {
            isAudioStudio = true
        }
        mAlbum.filterMode = FilterMode.AUDIO

        // The first callback handles a row tap and the second a play/pause tap. Both receive Any
        // and ignore anything that is not a Media.
        mAudioAdapter =
            AudioAdapter(activity, mListAudioMedia, { action -> onClickListener(action) },
                { action -> onPlayPauseListener(action) })
    }

    private fun initUI() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            // Studio mode shows a list title; the other modes ask the user to pick.
            if (!isAudioStudio)
                supportActionBar!!.setTitle(getString(R.string.label_select_audio))
            else
                supportActionBar!!.title = getString(R.string.label_audios)
        }

        rv_audios.setHasFixedSize(true)
        rv_audios.layoutManager = LinearLayoutManager(activity)
        rv_audios.itemAnimator = DefaultItemAnimator()
        rv_audios.adapter = mAudioAdapter

        // Registers this activity as the listener, so onPaused and onStopped can clear the
        // highlighted row.
        jcplayer.setJcPlayerManagerListener(this)
    }


    /**
     * Toggles playback for the tapped row. For example, if selectedPlayAudio is 2, tapping row 2
     * pauses and sets it to -1. Tapping row 4 plays playlist entry 4 and sets it to 4. If the
     * playlist or that entry is null, nothing starts and the selection is unchanged.
     */
    private fun onPlayPauseListener(action: Any) {
        if (action is Media) {
            var current = mListAudioMedia.indexOf(action)
            if (current == mAudioAdapter.selectedPlayAudio) {
                jcplayer.pause()
                mAudioAdapter.selectedPlayAudio = -1
            } else {
                jcplayer.myPlaylist?.get(current)?.let {
                    jcplayer.playAudio(it)
                    mAudioAdapter.selectedPlayAudio = current
                }
            }
            mListAudioMedia[current] = action

            // Redraws every row, so both the previously and the newly highlighted rows update.
            mAudioAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Three modes: cut opens the trimmer, studio offers a dialog with play, cancel and delete, and
     * otherwise the file's path is returned to the caller.
     */
    private fun onClickListener(action: Any) {
        if (action is Media) {
            if (isCutAudio) {
                // Opens the trimmer for this item with request code 104.
                AudioTrimmerActivity.intent(activity, action, 104);
            } else if (isAudioStudio) {
                val alertDialogHelper = AlertDialogHelper(activity)
                alertDialogHelper.setCallBack(object :
                    AlertDialogHelper.AlertDialogListener {
                    // Runs the same toggle as onPlayPauseListener for the item the dialog was
                    // opened on.
                    override fun onPositiveClick(from: Int) {
                        var current = mListAudioMedia.indexOf(action)
                        if (current == mAudioAdapter.selectedPlayAudio) {
                            jcplayer.pause()
                            mAudioAdapter.selectedPlayAudio = -1
                        } else {
                            jcplayer.myPlaylist?.get(current)?.let {
                                jcplayer.playAudio(it)
                                mAudioAdapter.selectedPlayAudio = current
                            }
                        }

                        mListAudioMedia[current] = action

                        mAudioAdapter.notifyDataSetChanged()
                    }

                    // Looks up the row's index again when the button is pressed, then deletes the
                    // file at the path resolved from its uri, before the row itself is removed.
                    override fun onNeutralClick(from: Int) {
                        val index = mListAudioMedia.indexOf(action)
                        StorageHelper.deleteFile(
                            activity,
                            File(RealPathUtil.getPathFromUri(activity, mListAudioMedia[index].uri))
                        )
                        mListAudioMedia.removeAt(index)
                        // The player's playlist is jcAudios itself, so its positions keep
                        // matching the rows.
                        jcAudios.removeAt(index)
                        mAudioAdapter.notifyDataSetChanged()
                    }

                    // No action is taken for this choice.
                    override fun onNegativeClick(from: Int) {
                    }
                })
                alertDialogHelper.showAlertDialog(
                    getString(R.string.app_name),
                    getString(R.string.msg_choose_action),
                    getString(R.string.action_play),
                    getString(R.string.action_cancel),
                    getString(R.string.action_delete)
                )
            } else {
                // The path from FileUtils.getPath is stored under "audio_uri". A caller that used
                // intent() with a request code gets it together with RESULT_OK.
                val data = Intent()
                data.putExtra(
                    "audio_uri",
                    FileUtils.getPath(activity, action.uri)
                )
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts as back.
                activity.onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Both branches stream Media one item at a time; they differ in the source call, in studio's
     * album path and in how an empty result is handled.
     */
    private fun loadMedias() {
        if (isAudioStudio) {
            // Studio mode only reads the app's own audio directory.
            mAlbum.setPath(FileUtils.getAppAudioDirectory(activity).absolutePath)

            CPHelper.getAudioMediaFromStorage(activity, mAlbum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Media> {
                    // Builds one JcAudio per listed item, in list order, so playlist positions
                    // match row indexes.
                    override fun onComplete() {
                        mListAudioMedia.forEach {
                            jcAudios.add(
                                JcAudio.createFromFilePath(
                                    it.name,
                                    RealPathUtil.getPathFromUri(activity, it.uri)
                                )
                            )
                        }


                        try {

                            // With no items the player is hidden and no playlist is set. Any
                            // exception from initPlaylist is only printed, so the list stays
                            // usable.
                            if (jcAudios.size > 0) {
                                jcplayer.visibility = View.VISIBLE
                                jcplayer.initPlaylist(jcAudios, this@AudioSelectActivity)
                            } else {
                                jcplayer.visibility = View.GONE
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        Log.d(TAG, "onComplete = ");
                        Log.d(TAG, "Vidoes = ${mListAudioMedia.size}");
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Kept in disposables, a field from BaseActivity.
                        disposables.add(d)
                    }

                    override fun onNext(t: Media) {
                        // Fills in a display size from the raw byte count before the row is added.
                        t.setSizeInUnit(StorageUtil.convertStorage(t.size))
                        mAudioAdapter.add(t)
                    }

                    // After an error the failure is shown and the playlist is built from the
                    // rows that arrived, as onComplete does.
                    override fun onError(e: Throwable) {
                        CommonUtils.showToast(activity, getString(R.string.msg_failed))
                        // Shows the failure toast first; the rows already received still become a
                        // playlist.
                        onComplete()
                    }


                })
        } else {
            // Uses the album with the AUDIO filter and no path set by this screen.
            CPHelper.getMediasFromStorage(activity, mAlbum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Media> {
                    override fun onComplete() {

                        mListAudioMedia.forEach {
                            jcAudios.add(
                                JcAudio.createFromFilePath(
                                    it.name,
                                    RealPathUtil.getPathFromUri(activity, it.uri)
                                )
                            )
                        }

                        // Unlike studio mode, the playlist is set even when it is empty and the
                        // player's visibility is left as it is.
                        jcplayer.initPlaylist(jcAudios, this@AudioSelectActivity)

                        Log.d(TAG, "onComplete = ");
                        Log.d(TAG, "Vidoes = ${mListAudioMedia.size}");
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(t: Media) {
                        t.setSizeInUnit(StorageUtil.convertStorage(t.size))
                        mAudioAdapter.add(t)
                    }

                    override fun onError(e: Throwable) {
                        CommonUtils.showToast(activity, getString(R.string.msg_failed))
                        onComplete()
                    }


                })
        }

    }

    override fun onPaused(status: JcStatus) {
        // Adapter changes are posted to the main thread because they touch views.
        runOnUiThread {
            mAudioAdapter.selectedPlayAudio = -1
            mAudioAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The playlist source, filled in onComplete. In studio mode a delete shrinks it together with
     * mListAudioMedia.
     */
    val jcAudios = ArrayList<JcAudio>()
    override fun onContinueAudio(status: JcStatus) {
    }

    override fun onPathError(jcAudio: JcAudio) {
        // Shows the offending path to the user.
        CommonUtils.showToast(activity, jcAudio.path + " with problems")
    }

    override fun onStopped(status: JcStatus) {
        runOnUiThread {
            mAudioAdapter.selectedPlayAudio = -1
            mAudioAdapter.notifyDataSetChanged()
        }
    }

    override fun onCompletedAudio() {
    }

    override fun onPlaying(status: JcStatus) {
    }

    override fun onJcpError(throwable: Throwable) {
        CommonUtils.showToast(this, throwable.message)
    }

    override fun onPreparedAudio(status: JcStatus) {
    }

    override fun onTimeChanged(status: JcStatus) {
    }

    companion object {
        /**
         * The only starter that waits for a result; with no extra, a tap returns the file path.
         */
        fun intent(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, AudioSelectActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Started without a result; the extra's presence selects cut mode.
         */
        fun intentAudioCutter(activity: Activity) {
            val intent = Intent(activity, AudioSelectActivity::class.java)
            intent.putExtra("extra_audio_cutter", true);
            activity.startActivity(intent)
        }

        /**
         * Started without a result; the extra's presence selects studio mode with its play/delete
         * dialog.
         */
        fun intentAudioStudioActivity(activity: Activity) {
            val intent = Intent(activity, AudioSelectActivity::class.java)
            intent.putExtra("extra_audio_studio", true);
            activity.startActivity(intent)
        }
    }
}
