/*
 * End-to-end Robolectric tests for CreateMergeExtractVideoService. Each test starts from the main
 * screen, picks media on a selection screen fed by FakeMediaStore, takes the service intent that
 * screen starts, and runs the service by hand. Results are then checked on disk with ffprobe, in
 * the fake store, in notifications and toasts, and by which screen opens next. Some runs happen
 * while the screen is stopped, to check that the screen still reacts once it returns. waitUntil
 * pumps the main looper while the work runs.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.service

import android.Manifest.permission.*
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.*
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CreateMergeExtractVideoServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val ext = Environment.getExternalStorageDirectory()
    private val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    /**
     * Storage permissions are granted before MainActivity is built. Clicking the entry with this
     * id must start an activity, and that intent is then built as the given type and set up.
     */
    private fun <T : Activity> entry(id: Int, type: Class<T>): T {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(id).performClick()
        return Robolectric.buildActivity(type, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * Loading from the store is asynchronous, so this waits until the adapter reports exactly rows
     * items. The adapter must already be set, or the !! throws.
     */
    private fun Activity.list(id: Int, rows: Int) = findViewById<RecyclerView>(id).also { waitUntil { it.adapter!!.itemCount == rows } }

    /**
     * Builds the service with the intent and delivers one start command with flags 0 and start id
     * 1. The controller is returned so a test can send more commands to the same instance.
     */
    private fun run(intent: Intent) = Robolectric.buildService(CreateMergeExtractVideoService::class.java, intent).create().startCommand(0, 1)

    /**
     * single() requires exactly one posted notification, and only its EXTRA_TEXT is compared.
     */
    private fun notificationText() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single().extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /** The user is in another app while [meanwhile] runs, then comes back to this screen. */
    private fun <T> Activity.away(meanwhile: () -> T): T {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Pause then stop, and later restart, start and resume, follow the order the framework
        // uses when the user leaves the screen and comes back.
        instrumentation.callActivityOnPause(this)
        instrumentation.callActivityOnStop(this)
        // The value of meanwhile is returned only after the screen has been resumed.
        return meanwhile().also {
            instrumentation.callActivityOnRestart(this)
            instrumentation.callActivityOnStart(this)
            instrumentation.callActivityOnResume(this)
        }
    }

    /**
     * Only mp3 files in the app's audio folder count. listFiles returns null when that folder does
     * not exist, which fails the test through the !!.
     */
    private fun mp3s() = FileUtils.getAppAudioDirectory(app).listFiles()!!.filter { it.extension == "mp3" }

    /** The extract screen with [file] as its only video, after a click on it: the screen and the service intent. */
    private fun extract(file: File): Pair<VideoSelectActivity, Intent> {
        FakeMediaStore.install()
        FakeMediaStore.add(videos, file)
        val select = entry(R.id.txt_extract_audio, VideoSelectActivity::class.java)
        // A click on the only row must start the service directly, with no further step.
        // extra_media carries the chosen file's path.
        select.list(R.id.rv_vidoes, 1).clickRow(0)
        val intent = shadowOf(select).nextStartedService
        assertEquals(CreateMergeExtractVideoService::class.java.name, intent.component!!.className)
        assertEquals(file.path, intent.getParcelableExtra<Media>("extra_media")!!.path)
        return Pair(select, intent)
    }

    @Test
    fun extractAudioWritesAnMp3AndOpensTheAudioStudio() {
        val (select, intent) = extract(TestMedia.video(File(ext, "Movies/a.mp4"), 2))
        run(intent)
        // The service works off the main thread. The loop pumps the main looper until the
        // selection screen has started its next activity.
        waitUntil { shadowOf(select).peekNextStartedActivity() != null }
        val studio = shadowOf(select).nextStartedActivity
        assertEquals(AudioSelectActivity::class.java.name, studio.component!!.className)
        assertTrue(studio.hasExtra("extra_audio_studio"))
        // Exactly one mp3 must be written, holding only an audio stream that lasts the video's 2
        // seconds, within 0.5.
        val mp3 = mp3s().single()
        assertEquals("audio", TestMedia.streams(mp3))
        assertEquals(2.0, TestMedia.duration(mp3), 0.5)
        // The new mp3 is inserted into the fake store's audio table and is the only row there.
        assertEquals(listOf(mp3.path), FakeMediaStore.paths(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI))
        // Opening the audio studio with the intent it received must list that same file.
        val audios = Robolectric.buildActivity(AudioSelectActivity::class.java, studio).setup().get()
        audios.list(R.id.rv_audios, 1)
        assertEquals(mp3.path, audios.mListAudioMedia.single().path)
    }

    @Test
    fun aVideoWithoutAudioEndsInTheFailureBroadcast() {
        val (select, intent) = extract(TestMedia.video(File(ext, "Movies/mute.mp4"), 2, withAudio = false))
        val loading = select.findViewById<View>(R.id.group_loading)
        // The loading group is shown while the service works.
        assertEquals(View.VISIBLE, loading.visibility)
        // The user is in another app while the service runs.
        select.away { run(intent).get().let { waitUntil { shadowOf(it).isStoppedBySelf } } }
        // Back on screen, the loading group is gone, no next screen was opened and no mp3 was left
        // behind.
        assertEquals(View.GONE, loading.visibility)
        assertNull(shadowOf(select).nextStartedActivity)
        assertEquals(emptyList<File>(), mp3s())
    }

    @Test
    fun mergeVideosWritesOneMp4OfTheSummedLengthAndOpensMyStudio() {
        FakeMediaStore.install()
        // v2.mp4 and v3.mp4 last 2 s and 3 s, and their store rows carry 2000 and 3000 ms.
        for (s in 2..3) FakeMediaStore.add(videos, TestMedia.video(File(ext, "Movies/v$s.mp4"), s), s * 1000L)
        val merge = entry(R.id.txt_merge_video, MediaSelectMergingActivity::class.java)
        val grid = merge.list(R.id.rv_videos, 2)
        val fab = merge.findViewById<View>(R.id.fab_merge_videos)
        grid.clickRow(0)
        fab.performClick()
        // With one video selected, the button only shows a toast and starts no service.
        assertEquals(app.getString(R.string.msg_please_select_more_than_two_videos), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(merge).nextStartedService)
        grid.clickRow(1)
        fab.performClick()
        val intent = shadowOf(merge).nextStartedService
        // The service intent carries both chosen videos in list_video.
        assertEquals(2, (intent.getSerializableExtra("list_video") as List<*>).size)
        val service = run(intent).get()
        // The merge screen finishing itself marks the end of a successful run.
        waitUntil { merge.isFinishing }
        val studio = shadowOf(merge).nextStartedActivity
        assertEquals(MyStudioActivity::class.java.name, studio.component!!.className)
        val merged = File(service.outputPath)
        // The output goes to the app's main folder and lasts about 2 + 3 = 5 s.
        assertEquals(FileUtils.getAppMainDirectory(app), merged.parentFile)
        assertEquals(5.0, TestMedia.duration(merged), 0.5)
        assertEquals(app.getString(R.string.msg_video_merging_success), notificationText())
        val myStudio = Robolectric.buildActivity(MyStudioActivity::class.java, studio).setup().get()
        myStudio.list(R.id.rv_videos_studio, 1)
        assertEquals(merged.path, myStudio.mListOfTrimmedVideo.single().path)
    }

    @Test
    fun aFailedMergeDeletesItsOutputAndBringsTheMergeButtonBack() {
        FakeMediaStore.install()
        val files = (2..3).map { TestMedia.video(File(ext, "Movies/v$it.mp4"), it) }
        files.forEach { FakeMediaStore.add(videos, it) }
        val merge = entry(R.id.txt_merge_video, MediaSelectMergingActivity::class.java)
        val grid = merge.list(R.id.rv_videos, 2)
        grid.clickRow(0)
        grid.clickRow(1)
        // The sources are deleted after they were selected, so the merge fails while the service
        // runs.
        files.forEach { it.delete() }
        val fab = merge.findViewById<View>(R.id.fab_merge_videos)
        fab.performClick()
        val service = merge.away { run(shadowOf(merge).nextStartedService).get().also { waitUntil { shadowOf(it).isStoppedBySelf } } }
        // After the failure the merge button is visible again and a failure toast is shown. The
        // partial output is removed and the notification reports the failure.
        assertEquals(View.VISIBLE, fab.visibility)
        assertEquals(app.getString(R.string.msg_video_merging_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(File(service.outputPath).exists())
        assertEquals(app.getString(R.string.msg_merging_video_failed), notificationText())
    }

    @Test
    fun theNotificationsCancelIntentStopsTheRunAndDeletesThePartialOutput() {
        // 25 minutes of 8 kHz tone: its mp3 encoding takes many seconds.
        val wav = File(ext, "long.wav")
        TestMedia.ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=8000:duration=1500", wav.path)
        val (select, intent) = extract(wav)
        val controller = run(intent)
        val service = controller.get()
        val out = File(service.outputPath)
        // Waiting for the output file to appear makes sure encoding has begun before the cancel is
        // sent.
        waitUntil { out.exists() }
        // The foreground notification must have exactly one action. The intent saved in its
        // PendingIntent is the cancel command.
        val cancel = shadowOf(shadowOf(service).lastForegroundNotification.actions.single().actionIntent).savedIntent
        // The cancel intent goes to the same service instance as a second start command, with
        // start id 2.
        controller.withIntent(cancel).startCommand(0, 2)
        // As soon as the cancel command returns, the partial file is already gone and the service
        // has stopped itself.
        assertFalse(out.exists())
        assertTrue(shadowOf(service).isStoppedBySelf)
        // The screen still hears of the end and hides its loading group, but it opens no further
        // screen.
        waitUntil { select.findViewById<View>(R.id.group_loading).visibility == View.GONE }
        assertNull(shadowOf(select).nextStartedActivity)
        assertFalse(out.exists())
    }
}
