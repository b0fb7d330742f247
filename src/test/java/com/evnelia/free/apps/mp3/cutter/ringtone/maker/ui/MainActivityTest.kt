/*
 * Checks MainActivity's home screen in three ways. A feature tap without storage permissions must
 * ask for them. With the permissions, each entry must start its own screen and the layout must
 * keep the entries above the banner. The permission result handler must treat a plain denial and a
 * permanent denial differently. start builds and shows the activity, and click taps a view and
 * pops the intent it started, which is null if none.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The two storage permissions, in the order the request is expected to list them.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * visible() attaches the window so views get real sizes, which the layout checks rely on.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()

    private fun click(activity: MainActivity, id: Int): Intent? {
        activity.findViewById<android.view.View>(id).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun withoutPermissionsAFeatureAsksForThem() {
        val activity = start()
        // Robolectric records the permission request as a started activity with the
        // request-permissions action. The request code 100 and both storage permissions are then
        // checked.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(activity, R.id.txt_trimmer)!!.action)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(100, request.requestCode)
        assertEquals(storage.toList(), request.requestedPermissions.toList())
    }

    @Test
    fun withPermissionsEachEntryOpensItsScreen() {
        // RECORD_AUDIO is granted alongside the storage permissions.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(*storage, Manifest.permission.RECORD_AUDIO)
        val activity = start()
        // Laid out as the host shows it, the entries' list keeps its room above the 50 dp banner.
        val banner = activity.findViewById<android.view.View>(R.id.banner_container)
        // The banner's height is 50 dp in pixels; at density 1.5, for example, that is 75.
        assertEquals(Math.round(50 * activity.resources.displayMetrics.density), banner.height)
        // The first child of the banner's parent holds the entries and must have some height.
        assertTrue((banner.parent as android.view.ViewGroup).getChildAt(0).height > 0)
        val entry = activity.findViewById<android.view.View>(R.id.txt_record_audio)
        val entryAt = IntArray(2).also { entry.getLocationInWindow(it) }
        val bannerAt = IntArray(2).also { banner.getLocationInWindow(it) }
        // The entry must lie within the window and above the banner: its top at or below 0 and its
        // bottom no lower than the banner's top.
        assertTrue(entry.height > 0 && entryAt[1] >= 0 && entryAt[1] + entry.height <= bannerAt[1])
        val screens = mapOf(
                R.id.txt_record_audio to AudioTrimmerActivity::class.java,
                R.id.view_video_trimmer to VideoSelectActivity::class.java,
                R.id.txt_my_studio to MyStudioActivity::class.java,
                R.id.view_picture_create_video to MediaSelectMergingActivity::class.java,
                R.id.txt_audio_cutter to AudioSelectActivity::class.java,
                R.id.txt_extract_audio to VideoSelectActivity::class.java,
                R.id.txt_merge_video to MediaSelectMergingActivity::class.java)
        // All entries are clicked on the same activity. Each click's intent is popped, so every
        // check sees only its own entry's screen.
        for ((id, screen) in screens) {
            assertEquals(screen.name, click(activity, id)!!.component!!.className)
        }
        assertEquals(Intent.ACTION_CHOOSER, click(activity, R.id.txt_share)!!.action)
        // Rate us opens a uri with the market scheme.
        assertEquals("market", click(activity, R.id.txt_rate_us)!!.data!!.scheme)
        // Each of the 8 interstitial loads, on the first instance or on one made by an entry, answers its listener.
        assertEquals(8, ShadowLog.getLogsForTag("MainActivity").count { it.msg.startsWith("Interstitial ad failed to load") })
    }

    @Test
    fun deniedAsksNoMoreAndPermanentlyDeniedOpensSettings() {
        val activity = start()
        val denied = IntArray(2) { PackageManager.PERMISSION_DENIED }
        // Not permanently denied: the user's no stands, nothing asks again until the next tap.
        storage.forEach { shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        // Both results pass 105 as the request code, with both permissions denied.
        activity.onRequestPermissionsResult(105, storage, denied)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // While the rationale can still be shown, neither a rationale dialog fragment nor a new
        // permission request follows.
        assertNull(activity.supportFragmentManager.findFragmentByTag("RationaleDialogFragmentCompat"))
        assertNull(shadowOf(activity).lastRequestedPermission)
        // Permanently denied: the app's settings dialog opens.
        storage.forEach { shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        // With no rationale to show, the same call starts the settings dialog's holder activity.
        activity.onRequestPermissionsResult(105, storage, denied)
        assertEquals(AppSettingsDialogHolderActivity::class.java.name,
                shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
