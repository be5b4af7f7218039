/*
 * Robolectric tests of MainActivity's six tiles. Each row of the tiles table gives the tile view,
 * its caption view, the target screen, an optional mode extra and the permission request code. The
 * tests check that both views open the target, and that without permissions a tap asks with the
 * row's code and opens the target once the grant arrives. They also cover how a denial and a
 * permanent denial are handled, and the rate and share links.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.AudioSelectActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.AudioTrimmerActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.MainActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.MediaSelectMergingActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.MyStudioActivity
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.VideoSelectActivity
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity

class MainScreenTest : AppTest() {

    // tile, caption, the screen it opens, the extra that sets that screen's mode, and the request
    // code it asks permissions with
    private val tiles = listOf(
        arrayOf<Any?>(R.id.view_video_trimmer, R.id.txt_trimmer, VideoSelectActivity::class.java, null, 100),
        arrayOf<Any?>(R.id.view_my_studio, R.id.txt_my_studio, MyStudioActivity::class.java, null, 105),
        arrayOf<Any?>(R.id.view_record_audio, R.id.txt_record_audio, AudioTrimmerActivity::class.java, "record_audio", 110),
        arrayOf<Any?>(R.id.view_picture_audio_extractor, R.id.txt_extract_audio, VideoSelectActivity::class.java, "extract_audio", 103),
        arrayOf<Any?>(R.id.view_picture_audio_cutter, R.id.txt_audio_cutter, AudioSelectActivity::class.java, "extra_audio_cutter", 108),
        arrayOf<Any?>(R.id.view_picture_create_video, R.id.txt_create_video, MediaSelectMergingActivity::class.java, "action_create_video", 109)
    )

    /**
     * A new main screen taken through create, start and resume.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Pops the next started intent, so each call uses it up. The mode extra is checked only for
     * presence, and rows whose extra is null skip that check.
     */
    private fun assertOpens(tile: Array<Any?>) {
        val intent = nextStarted()!!
        assertEquals((tile[2] as Class<*>).name, intent.component!!.className)
        tile[3]?.let { assertTrue(intent.hasExtra(it as String)) }
    }

    @Test
    fun everyTileAndItsCaptionOpenTheirScreen() {
        val main = start()
        // Starting the main screen sets up the StartApp SDK with this app id and turns on
        // automatic interstitials.
        assertEquals("YOUR_STARTAPP_APP_ID", StartAppSDK.appId)
        assertTrue(StartAppAd.autoInterstitialEnabled)
        for (tile in tiles) {
            // Indices 0 and 1 are the tile and its caption, and both must open the same screen
            // with the same extra.
            for (view in tile.copyOfRange(0, 2)) {
                main.findViewById<View>(view as Int).performClick()
                assertOpens(tile)
            }
        }
    }

    @Test
    fun withoutPermissionEachTileAsksWithItsCodeAndRunsAfterTheGrant() {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        for (tile in tiles) {
            // Permissions are denied again at the start of each round, because the round before
            // granted them.
            shadowOf(app).denyPermissions(*perms)
            val main = start()
            main.findViewById<View>(tile[0] as Int).performClick()
            val request = shadowOf(main).lastRequestedPermission
            assertEquals(tile[4], request.requestCode)
            // Robolectric records the system permission request as a started activity. Popping it
            // here leaves the target's intent next in the queue.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted()!!.action)
            shadowOf(app).grantPermissions(*perms)
            // A new IntArray is all zeros, and 0 is PERMISSION_GRANTED, so this reports every
            // permission as granted.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
            assertOpens(tile)
        }
    }

    @Test
    fun aDenialAsksAgainAndAPermanentDenialOpensTheSettingsDialog() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = start()
        // Only storage is denied here. The My Studio caption asks with code 105, and the next call
        // pops the request intent so that later checks start from an empty queue.
        main.findViewById<View>(R.id.txt_my_studio).performClick()
        nextStarted()
        val request = shadowOf(main).lastRequestedPermission
        val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }

        // While a rationale should be shown for both permissions, a denial brings up a rationale
        // dialog and starts no screen.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        main.onRequestPermissionsResult(105, request.requestedPermissions, denied)
        idle()
        val rationale = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(rationale.isShowing)
        assertEquals(null, nextStarted())
        rationale.dismiss()

        // Once one permission no longer wants a rationale, it counts as permanently denied, and
        // the EasyPermissions settings-dialog host is started instead.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false)
        main.onRequestPermissionsResult(105, request.requestedPermissions, denied)
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun rateUsAndShareGiveTheStoreLink() {
        val main = start()
        main.findViewById<View>(R.id.txt_rate_us).performClick()
        val rate = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // The rate intent's data is the store page ending in this package's id.
        assertTrue(rate.dataString!!.endsWith("details?id=" + app.packageName))

        main.findViewById<View>(R.id.txt_share).performClick()
        @Suppress("DEPRECATION")
        val share = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(main.getString(R.string.msg_download_app) + " " + rate.dataString, share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
