/*
 * Runs the app's video screens end to end under Robolectric: cutting a video, making a video from
 * pictures with a filter, a transition and music, and listing, playing and deleting saved videos
 * in My Studio. Each test reaches its screen through a MainActivity entry via entry, which grants
 * the storage permissions first, then builds that screen with start. The list extension waits
 * until a RecyclerView has the expected number of rows. button clicks an AlertDialog button and
 * drains the main looper. mp4s picks the outputs in a folder.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

import android.Manifest.permission.*
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.*
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.player.PlayerActivity
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.StorageUtil
import com.hw.photomovie.PhotoMovieFactory.PhotoMovieType.WINDOW
import com.hw.photomovie.render.GLSurfaceMovieRenderer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoJobsTest {
    private val ext = Environment.getExternalStorageDirectory()
    private val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    /** The intent MainActivity's entry [id] starts, with the storage permissions granted. */
    private fun entry(id: Int): Intent {
        // Only the two storage permissions are granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(id).performClick()
        // Pops the intent the click started, so a later entry call sees only its own.
        return shadowOf(main).nextStartedActivity
    }

    private fun <T : Activity> start(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Returns the list only once its adapter has the given count, so a test can click rows at
     * once; it throws if the view has no adapter.
     */
    private fun Activity.list(id: Int, rows: Int) = findViewById<RecyclerView>(id).also { waitUntil { it.adapter!!.itemCount == rows } }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Only files directly in dir with the mp4 extension count; listFiles!! throws when dir can't
     * be listed.
     */
    private fun mp4s(dir: File) = dir.listFiles()!!.filter { it.extension == "mp4" }

    private fun button(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        // Drains the main looper so the button's effects are done before the test checks them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun videoCutterSavesAShorterMp4AndReloadsTheList() {
        // No @Before here, so each test installs FakeMediaStore itself.
        FakeMediaStore.install()
        val video = TestMedia.video(File(ext, "Movies/a.mp4"), 4)
        FakeMediaStore.add(videos, video, 4000)
        val select = start(VideoSelectActivity::class.java, entry(R.id.view_video_trimmer))
        // A tap on the only row starts VideoTrimmerActivity for a result with request code 101. It
        // passes the row's path and its 4000 ms duration.
        select.list(R.id.rv_vidoes, 1).clickRow(0)
        val trim = shadowOf(select).nextStartedActivityForResult
        assertEquals(101, trim.requestCode)
        assertEquals(VideoTrimmerActivity::class.java.name, trim.intent.component!!.className)
        assertEquals(video.path, trim.intent.getStringExtra("Video_path"))
        assertEquals(4000L, trim.intent.getLongExtra("Duration", 0))
        val trimmer = start(VideoTrimmerActivity::class.java, trim.intent)
        // Read as milliseconds, 3000 − 1000 = 2000, so the output must last between 1.5 and 2.5 s.
        trimmer.findViewById<SeekBar>(R.id.seek_start).progress = 1000
        trimmer.findViewById<SeekBar>(R.id.seek_end).progress = 3000
        trimmer.click(R.id.btn_save)
        waitUntil { trimmer.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).resultCode)
        // The cut lands in the app's main folder as its only mp4.
        val out = mp4s(FileUtils.getAppMainDirectory(trimmer)).single()
        assertEquals(2.0, TestMedia.duration(out), 0.5)
        // The output is added to FakeMediaStore and the trimmer's result is handed back to the
        // list. The list must then show two rows, so it reloads when a result arrives.
        FakeMediaStore.add(videos, out, 2000)
        shadowOf(select).receiveResult(trim.intent, Activity.RESULT_OK, null)
        select.list(R.id.rv_vidoes, 2)
    }

    @Test
    fun videoMakerAppliesFilterTransitionAndMusicAndSavesAnMp4() {
        FakeMediaStore.install()
        // Two pictures, p1 and p2, in the image store fill the selection grid.
        for (i in 1..2) FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TestMedia.picture(File(ext, "DCIM/p$i.png")))
        val select = start(MediaSelectMergingActivity::class.java, entry(R.id.view_picture_create_video))
        val grid = select.list(R.id.rv_videos, 2)
        grid.clickRow(0)
        grid.clickRow(1)
        select.click(R.id.fab_merge_videos)
        val next = shadowOf(select).nextStartedActivity
        assertEquals(VideoEditActivity::class.java.name, next.component!!.className)
        // Both selected pictures are passed under list_video.
        assertEquals(2, next.getParcelableArrayListExtra<android.os.Parcelable>("list_video")!!.size)
        val edit = start(VideoEditActivity::class.java, next)
        // Each panel holds a ViewGroup whose children are the options; pick taps the option at the
        // given index.
        fun pick(panel: Int, item: Int) = ((edit.findViewById<ViewGroup>(panel)).getChildAt(0) as ViewGroup).getChildAt(item).performClick()
        edit.click(R.id.movie_filter_txt)
        // Option 1 of the filter panel must set the GRAY filter.
        pick(R.id.movie_filter_view, 1)
        // mMovieRenderer is private, so it is read through reflection.
        val renderer = VideoEditActivity::class.java.getDeclaredField("mMovieRenderer").also { it.isAccessible = true }.get(edit)
        assertEquals("GRAY", (renderer as GLSurfaceMovieRenderer).movieFilter.name)
        edit.click(R.id.movie_transfer_txt)
        // Option 2 of the transition panel must set WINDOW on both the activity and its photo
        // movie.
        pick(R.id.movie_transfer_view, 2)
        assertEquals(WINDOW, edit.mMovieType)
        assertEquals(WINDOW, edit.mPhotoMovie!!.movieType)
        edit.click(R.id.movie_music_txt)
        // Music opens AudioSelectActivity for a result with code 102, the same code the picker in
        // AudioJobsTest uses. The result is given as a path under audio_uri, as that picker
        // returns it.
        val music = shadowOf(edit).nextStartedActivityForResult
        assertEquals(AudioSelectActivity::class.java.name, music.intent.component!!.className)
        assertEquals(102, music.requestCode)
        val mp3 = TestMedia.audio(File(ext, "Music/m.mp3"), 4)
        shadowOf(edit).receiveResult(music.intent, Activity.RESULT_OK, Intent().putExtra("audio_uri", mp3.path))
        edit.click(R.id.movie_next)
        // The output is checked once an AlertDialog shows after saving.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val out = mp4s(FileUtils.getAppMainDirectory(edit)).single()
        // The mp4 must carry a video stream and an audio stream and last about 6 s, within 0.5.
        assertEquals("video,audio", TestMedia.streams(out))
        assertEquals(6.0, TestMedia.duration(out), 0.5)
    }

    @Test
    fun myStudioListsPlaysAndDeletesTheAppsVideos() {
        FakeMediaStore.install()
        val dir = FileUtils.getAppMainDirectory(RuntimeEnvironment.getApplication())
        // Registers durations of 2000 and 3000 ms for v2.mp4 and v3.mp4 with the metadata
        // retriever shadow, which the rows then display.
        for (s in 2..3) ShadowMediaMetadataRetriever.addMetadata(TestMedia.video(File(dir, "v$s.mp4"), s).path, METADATA_KEY_DURATION, "${s}000")
        val studio = start(MyStudioActivity::class.java, entry(R.id.txt_my_studio))
        val list = studio.list(R.id.rv_videos_studio, 2)
        // Row order is not assumed; the row for v3.mp4 is found by name.
        val i = studio.mListOfTrimmedVideo.indexOfFirst { it.name == "v3.mp4" }
        val file = File(dir, "v3.mp4")
        list.clickRow(i)
        val row = list.findViewHolderForAdapterPosition(i)!!.itemView
        // 3000 ms must show as 00:03.
        assertEquals("00:03", row.findViewById<TextView>(R.id.txt_duration).text.toString())
        assertEquals(StorageUtil.convertStorage(file.length()), row.findViewById<TextView>(R.id.txt_size).text.toString())
        // The positive button of the row's dialog plays the video.
        button(DialogInterface.BUTTON_POSITIVE)
        val play = shadowOf(studio).nextStartedActivity
        // PlayerActivity gets the row's index and the whole list of two videos.
        assertEquals(i, play.getIntExtra("current_position", -1))
        assertEquals(2, (play.getSerializableExtra("list_status") as List<*>).size)
        val player = start(PlayerActivity::class.java, play)
        assertEquals(Uri.fromFile(file).toString(), shadowOf(player.findViewById<VideoView>(R.id.video_view)).videoURIString)
        list.clickRow(i)
        // The neutral button deletes: the file goes, and both the list and the adapter drop to
        // v2.mp4 alone.
        button(DialogInterface.BUTTON_NEUTRAL)
        assertFalse(file.exists())
        assertEquals(listOf("v2.mp4"), studio.mListOfTrimmedVideo.map { it.name })
        assertEquals(1, list.adapter!!.itemCount)
        studio.click(R.id.img_audio_gallary)
        val audio = shadowOf(studio).nextStartedActivity
        assertEquals(AudioSelectActivity::class.java.name, audio.component!!.className)
        // The audio gallery button opens AudioSelectActivity marked with extra_audio_studio.
        assertTrue(audio.hasExtra("extra_audio_studio"))
    }
}
