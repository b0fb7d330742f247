/*
 * Drives the app's audio screens end to end under Robolectric. Each test opens a screen the way
 * MainActivity or a caller would, acts on its views, and checks three things: the files under the
 * app's Audio folder, the rows in FakeMediaStore, and the activity result. Before every test, host
 * grants the storage and recording permissions and installs FakeMediaStore, so home-screen entries
 * start their screens instead of asking for permissions. The helpers chain together: fromHomeEntry
 * builds MainActivity and pops the intent a click started, start builds the target activity from
 * an intent, and openCutter uses both to reach the trimmer through the cutter list.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.FakeMediaStore
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.TestMedia
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.clickRow
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.waitUntil
import com.facebook.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioJobsTest {
    /**
     * A getter, so it is read again on each access and every use gets the application of the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    private val audioDir get() = FileUtils.getAppAudioDirectory(app)

    @Before
    fun host() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        FakeMediaStore.install()
    }

    /**
     * setup() takes MainActivity through create, start and resume, so its click listeners are in
     * place before a test clicks.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun <T : Activity> start(type: Class<T>, intent: android.content.Intent) =
            Robolectric.buildActivity(type, intent).setup().get()

    private fun fromHomeEntry(id: Int): android.content.Intent {
        val main = main()
        main.findViewById<View>(id).performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so each call sees only
        // what this click started; it is null if the click started nothing.
        return shadowOf(main).nextStartedActivity
    }

    /** Picks [input] (a 4 s MediaStore row) in the cutter list as from the home screen; returns the trimmer. */
    private fun openCutter(input: File): AudioTrimmerActivity {
        // Registers the file with a 4000 ms duration before the list opens, so the list has
        // exactly one row to show.
        FakeMediaStore.add(audioUri, input, 4000)
        val select = start(AudioSelectActivity::class.java, fromHomeEntry(R.id.txt_audio_cutter))
        // The row is clicked only once the adapter reports the single row.
        waitUntil { select.mAudioAdapter.itemCount == 1 }
        select.findViewById<RecyclerView>(R.id.rv_audios).clickRow(0)
        // The row starts the trimmer for a result; the request code is checked, then that same
        // intent builds AudioTrimmerActivity.
        val started = shadowOf(select).nextStartedActivityForResult
        assertEquals(104, started.requestCode)
        return start(AudioTrimmerActivity::class.java, started.intent)
    }

    /**
     * Only files whose names start with cut_ count as outputs, so inputs or recordings in the
     * Audio folder don't affect the checks; listFiles!! throws if the folder can't be listed.
     */
    private fun cuts() = audioDir.listFiles()!!.filter { it.name.startsWith("cut_") }

    @Test
    fun audioCutterSavesAShorterMp3() {
        val input = TestMedia.audio(File(Environment.getExternalStorageDirectory(), "Music/tone.mp3"), 4)
        val trimmer = openCutter(input)
        // The test reads progress as milliseconds: 2500 − 500 = 2000, so the saved cut must last
        // between 1.7 and 2.3 s and be shorter than the input.
        trimmer.findViewById<SeekBar>(R.id.seek_start).progress = 500
        trimmer.findViewById<SeekBar>(R.id.seek_end).progress = 2500
        trimmer.findViewById<View>(R.id.btn_save).performClick()
        // The result and the output file are checked only after the trimmer is finishing.
        waitUntil { trimmer.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).resultCode)
        // single() fails if the save wrote no cut or more than one.
        val out = cuts().single()
        assertTrue(out.name.endsWith(".mp3"))
        val length = TestMedia.duration(out)
        assertTrue("$length", length < TestMedia.duration(input) && Math.abs(length - 2.0) < 0.3)
        // The saved cut must also be registered in FakeMediaStore under its absolute path.
        assertTrue(FakeMediaStore.paths(audioUri).contains(out.absolutePath))
    }

    @Test
    fun aCutFfmpegCannotReadFailsAndKeepsTheScreen() {
        // Plain text in an .mp3 file gives the cutter input it cannot read as audio.
        val input = File(Environment.getExternalStorageDirectory(), "broken.mp3").apply { writeText("not audio") }
        val trimmer = openCutter(input)
        val save = trimmer.findViewById<Button>(R.id.btn_save)
        save.performClick()
        // The checks wait until Save is enabled again after the failed cut; then the toast text,
        // the absence of any cut_ file and the still-open trimmer are checked.
        waitUntil { save.isEnabled }
        assertEquals(trimmer.getString(R.string.trimmer_msg_cut_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(cuts().isEmpty())
        assertFalse(trimmer.isFinishing)
    }

    @Test
    fun audioRecorderAddsTheRecordingAndShowsTheCutter() {
        // The record entry opens AudioTrimmerActivity directly, with no list in between.
        val recorder = start(AudioTrimmerActivity::class.java, fromHomeEntry(R.id.txt_record_audio))
        val record = recorder.findViewById<View>(R.id.btn_record)
        // After two clicks on the record button, exactly one audio row must exist, its file must
        // be in the Audio folder, and the cutter layout must be showing.
        record.performClick()
        record.performClick()
        val path = FakeMediaStore.paths(audioUri).single()
        assertEquals(audioDir.absolutePath, File(path).parent)
        assertEquals(View.VISIBLE, recorder.findViewById<View>(R.id.layout_cutter).visibility)
    }

    /** The drawable on row [position]'s play/pause button after the list is laid out again. */
    private fun rowIcon(list: RecyclerView, position: Int): Int {
        // Measuring and laying out at an exact 1080 × 1920 makes the RecyclerView bind rows for
        // the current adapter state. Without it, the view holder may be missing or still show the
        // icon from before the tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val icon = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.imgPlayPause)
        // createdFromResId is the drawable's resource id, compared against R.drawable ids.
        return shadowOf(icon.drawable).createdFromResId
    }

    @Test
    fun audioStudioPlaysAndPausesAndThePickerReturnsThePath() {
        val song = TestMedia.audio(File(audioDir, "song.mp3"), 2)
        // A non-audio file in the same folder must not appear in the list.
        File(audioDir, "notes.txt").writeText("not listed")
        // Robolectric's MediaPlayer shadow needs media info for a data source before that source
        // can be prepared; here it is a 2000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.absolutePath), ShadowMediaPlayer.MediaInfo(2000, 0))
        val host = main()
        AudioSelectActivity.intentAudioStudioActivity(host)
        val studio = start(AudioSelectActivity::class.java, shadowOf(host).nextStartedActivity)
        waitUntil { studio.jcAudios.size == 1 }
        assertEquals(listOf(song.absolutePath), studio.mListAudioMedia.map { it.path })
        val list = studio.findViewById<RecyclerView>(R.id.rv_audios)
        // Child 1 of the player layout is its Play/Pause button, whose text follows the row's play
        // state.
        val player = studio.findViewById<LinearLayout>(R.id.jcplayer).getChildAt(1) as Button
        list.clickRow(0, R.id.imgPlayPause)
        // The playing row is 0 after the first tap and -1 after the second tap pauses it.
        assertEquals(0, studio.mAudioAdapter.getSelectedPlayAudio())
        assertEquals(R.drawable.ic_pause_audio, rowIcon(list, 0))
        assertEquals("Pause", player.text)
        list.clickRow(0, R.id.imgPlayPause)
        assertEquals(-1, studio.mAudioAdapter.getSelectedPlayAudio())
        assertEquals(R.drawable.ic_audio_play, rowIcon(list, 0))
        assertEquals("Play", player.text)

        // Picker mode: a tap returns the file's path to the caller.
        FakeMediaStore.add(audioUri, song, 2000)
        // Starts the picker for a result with request code 102. A tap on its only row must finish
        // it with RESULT_OK and the song's path under audio_uri.
        AudioSelectActivity.intent(host, 102)
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(102, request.requestCode)
        val picker = start(AudioSelectActivity::class.java, request.intent)
        waitUntil { picker.mAudioAdapter.itemCount == 1 }
        picker.findViewById<RecyclerView>(R.id.rv_audios).clickRow(0)
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(song.absolutePath, shadowOf(picker).resultIntent.getStringExtra("audio_uri"))
    }

    @Test
    fun audioStudioDeleteKeepsThePlaylistAndThePlayingRowInStep() {
        // Modification times of 100000, 200000 and 300000 ms make s3 the newest and s1 the oldest,
        // so the list order is s3, s2, s1.
        val songs = (1..3).map { TestMedia.audio(File(audioDir, "s$it.mp3"), 1).apply { setLastModified(it * 100000L) } }
        songs.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0)) }
        val host = main()
        AudioSelectActivity.intentAudioStudioActivity(host)
        val studio = start(AudioSelectActivity::class.java, shadowOf(host).nextStartedActivity)
        waitUntil { studio.jcAudios.size == 3 }
        assertEquals(listOf("s3.mp3", "s2.mp3", "s1.mp3"), studio.mListAudioMedia.map { it.name })
        val list = studio.findViewById<RecyclerView>(R.id.rv_audios)
        val player = studio.findViewById<LinearLayout>(R.id.jcplayer)
        // Starts row 2, which is s1, the oldest.
        list.clickRow(2, R.id.imgPlayPause)
        // Deleting the newest row, above the playing one.
        list.clickRow(0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Runs what the dialog's click queued on the main looper, so the delete has taken effect
        // before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(songs[2].exists())
        // With s3 gone, the playing s1 moves from row 2 to row 1, and the play state must move
        // with it.
        assertEquals(listOf("s2.mp3", "s1.mp3"), studio.mListAudioMedia.map { it.name })
        // The playing row, now row 1, pauses; row 0 plays its own file.
        list.clickRow(1, R.id.imgPlayPause)
        assertEquals("Play", (player.getChildAt(1) as Button).text)
        list.clickRow(0, R.id.imgPlayPause)
        // Child 0 is the title view, which names the file now playing.
        assertEquals("s2.mp3", (player.getChildAt(0) as TextView).text)
        assertEquals("Pause", (player.getChildAt(1) as Button).text)
        assertEquals(0, studio.mAudioAdapter.getSelectedPlayAudio())
    }

    @Test
    fun alternativeTrimmerShowsTheBannerStandIn() {
        val host = main()
        // Starts the alternative trimmer for a result with request code 111.
        AudioTrimmerActivityAlternative.intent(host, 111)
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(111, request.requestCode)
        val screen = start(AudioTrimmerActivityAlternative::class.java, request.intent)
        // The container id comes from com.evnelia.free.R, not this module's R; its first child
        // must be an AdView.
        val banner = screen.findViewById<LinearLayout>(com.evnelia.free.R.id.banner_container2)
        assertTrue(banner.getChildAt(0) is AdView)
    }
}
