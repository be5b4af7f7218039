/*
 * Serves as the home menu. Each feature tap first checks runtime permissions, then either opens
 * the feature's screen or asks for the permissions through EasyPermissions under a request code
 * tied to that feature. The permission result comes back through EasyPermissions to
 * onPermissionsGranted or onPermissionsDenied, which map the code back to the same feature method.
 * Audio recording and cutting need the microphone on top of storage read and write; the other
 * features need storage only.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.R
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.utils.GernalHelper
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : AppCompatActivity(),
    EasyPermissions.PermissionCallbacks {
    val TAG = MainActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Starts the StartApp ad SDK with this activity as context and turns on its automatic
        // interstitial ads before any menu tap.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true)
        StartAppAd.enableAutoInterstitial()
    }

    fun onClick(view: View) {
        // Each feature has two tappable views, a picture and a text label, and both ids lead to
        // the same action. Rate and share have only a label and need no permission.
        when(view.id) {
            R.id.view_video_trimmer, R.id.txt_trimmer -> cutVideo()
            R.id.view_my_studio, R.id.txt_my_studio -> myStudioIntent()
            R.id.view_record_audio, R.id.txt_record_audio -> recordAudio()
            R.id.view_picture_audio_extractor, R.id.txt_extract_audio -> extractAudio()
            R.id.view_picture_audio_cutter, R.id.txt_audio_cutter -> audioCutter()
            R.id.view_picture_create_video, R.id.txt_create_video -> createVideo()
            R.id.txt_rate_us -> GernalHelper.rateUs(getActivity())
            R.id.txt_share ->  GernalHelper.shareApp(getActivity(), getString(R.string.msg_download_app))
        }
    }

    private fun createVideo() {
        if (hasReadWritePermission()) {
            MediaSelectMergingActivity.intentCreateVideo(getActivity())
            return
        }
        // Request codes are the only link back to the action, so 109 must stay paired with
        // createVideo in requestAgainOrPerformAction, and no two features may share a code.
        requestWriteReadPermission(109)
    }

    private fun extractAudio() {
        if (hasReadWritePermission()) {
            VideoSelectActivity.intentExtractAudio(getActivity())
            return
        }
        requestWriteReadPermission(103)
    }

    private fun audioCutter() {
        if (hasAudioReadWritePermission()) {
            AudioSelectActivity.intentAudioCutter(getActivity())
        } else {
            // Cutting audio asks for the microphone as well as storage, under 108, so
            // onPermissionsGranted checks the three-permission set for this code.
            requestRecordAudioWriteReadPermission(108)
        }
    }

    private fun mergeVideo() {
        if (hasReadWritePermission()) {
            MediaSelectMergingActivity.intent(getActivity())
        } else {
            requestWriteReadPermission(107)
        }
    }

    private fun recordAudio() {
        if (hasAudioReadWritePermission()) {
            AudioTrimmerActivity.intentRecordAudio(getActivity())
        } else {
            requestRecordAudioWriteReadPermission(110)
        }
    }

    private fun myStudioIntent() {
        if (hasReadWritePermission()) {
            MyStudioActivity.intent(getActivity())
        } else {
            requestWriteReadPermission(105)
        }
    }

    private fun cutVideo() {
        if (hasReadWritePermission()) {
            VideoSelectActivity.intent(getActivity())
        } else {
            requestWriteReadPermission(100)
        }
    }

    private fun getActivity(): Activity {
        return this
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions splits the raw result into granted and denied lists and calls
        // onPermissionsGranted and/or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
        // A permanent denial can't be reversed by a new request, so the user is sent to the app
        // settings dialog. Otherwise the action reruns, finds the permission still missing and
        // requests it again.
        if (EasyPermissions.somePermissionPermanentlyDenied(
                getActivity(),
                perms
            )
        ) {
            AppSettingsDialog.Builder(getActivity()).build().show()
        } else {
            requestAgainOrPerformAction(requestCode)
        }
    }

    /**
     * Only a grant of the action's whole set reruns it here. If only part of a set was granted,
     * onPermissionsDenied follows and asks once more.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
        // Codes 108 and 110 are the audio features that also need RECORD_AUDIO. For example,
        // granting storage for 110 while denying the microphone gives false here, so nothing
        // opens.
        val wholeSetGranted = if (requestCode == 108 || requestCode == 110) hasAudioReadWritePermission() else hasReadWritePermission()
        if (wholeSetGranted) {
            requestAgainOrPerformAction(requestCode)
        }
    }

    // Repeats the action that asked for the permission with this request code
    private fun requestAgainOrPerformAction(requestCode: Int) {
        // Unknown codes are ignored. Each branch calls the feature method, not its screen, so the
        // permission check runs again before anything opens.
        when(requestCode) {
            100 -> cutVideo()
            110 -> recordAudio()
            107 -> mergeVideo()
            105 -> myStudioIntent()
            103 -> extractAudio()
            109 -> createVideo()
            108 -> audioCutter()
        }
    }

    private fun hasReadWritePermission(): Boolean {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // True only when both storage permissions are held; one alone is not enough.
        return EasyPermissions.hasPermissions(getActivity(), *perms)
    }

    private fun hasAudioReadWritePermission(): Boolean {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
        return EasyPermissions.hasPermissions(getActivity(), *perms)
    }

    private fun requestWriteReadPermission(requestCode: Int) {
        EasyPermissions.requestPermissions(
            getActivity(),
            getString(R.string.msg_permission_please_give_us_storage_permission),
            requestCode,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    private fun requestRecordAudioWriteReadPermission(requestCode: Int) {
        EasyPermissions.requestPermissions(
            getActivity(),
            getString(R.string.msg_permission_please_give_us_storage_permission),
            requestCode,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
    }

    override fun onBackPressed() {
        // Lets the StartApp SDK handle the back press before the activity's normal back handling.
        StartAppAd.onBackPressed(this)
        super.onBackPressed()
    }
}
