/*
 * Robolectric unit tests for rules shared by the media adapters and helpers. They cover sorted
 * insertion by date, select-all toggling and unselection, long-press routing, CPHelper's filtering
 * of a fake MediaStore by media kind and folder, and the size and duration formatters at their
 * unit edges. Each adapter test runs one local check function against every adapter, so all of
 * them are held to the same rule. The store test needs ffmpeg on the machine to write real files.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.filter.FilterMode
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Album
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.provider.CPHelper
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.sort.MediaComparators
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.sort.SortingMode
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.sort.SortingOrder
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter.AudioAdapter
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter.MediaSelectMergeAdapter
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter.MyStudioVideoAdapter
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter.PictureVideoAdapter
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter.SelectedMediaAdapter
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.StorageUtil
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.TimeUtil
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * This is a getter, so each use asks Robolectric for the application of the running test
     * instead of keeping one.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Only the name and dateMs vary between the items made here, so ordering depends on the date
     * alone.
     */
    private fun media(name: String, dateMs: Long) = Media(Uri.parse("file:///m/$name"), "/m/$name", 1, dateMs, 0, false)

    @Test
    fun newestFirstAndTheAdaptersSortedAdd() {
        val old = media("old", 1000)
        val mid = media("mid", 2000)
        val new = media("new", 3000)
        // DESCENDING puts the later date first, so comparing new (3000) with old (1000) gives a
        // negative result. ASCENDING flips the sign.
        assertTrue(MediaComparators.getComparator(SortingMode.DATE, SortingOrder.DESCENDING).compare(new, old) < 0)
        assertTrue(MediaComparators.getComparator(SortingMode.DATE, SortingOrder.ASCENDING).compare(new, old) > 0)

        // add must return the index where the item landed. mid goes into the empty list at 0, new
        // (3000) goes before mid at 0, and old (1000) goes after both at 2, which leaves the
        // newest first.
        fun check(list: MutableList<Media>, add: (Media) -> Int) {
            assertEquals(0, add(mid))
            assertEquals(0, add(new))
            assertEquals(2, add(old))
            assertEquals(listOf(new, mid, old), list)
        }
        // Each adapter wraps the very list given to check, so the assertion on that list shows
        // that add writes into the caller's list.
        ArrayList<Media>().let { check(it, AudioAdapter(app, it, {}, {})::add) }
        ArrayList<Media>().let { check(it, MediaSelectMergeAdapter(app, it, {}, {})::add) }
        ArrayList<Media>().let { check(it, MyStudioVideoAdapter(app, it, {}, {})::add) }
        ArrayList<Media>().let { check(it, PictureVideoAdapter(app, it, {}, {})::add) }
        ArrayList<Media>().let { check(it, SelectedMediaAdapter(app, it, {}, {})::add) }

        // Ascending: the list turns round and the newest goes last.
        val list = arrayListOf(new, mid, old)
        val adapter = AudioAdapter(app, list, {}, {})
        // After ASCENDING the list turns round to old, mid, new, so the item dated 4000 lands at
        // the end, index 3.
        adapter.changeSortingOrder(SortingOrder.ASCENDING)
        assertEquals(3, adapter.add(media("newest", 4000)))
        assertEquals(listOf("old", "mid", "new", "newest"), list.map { it.name })
    }

    @Test
    fun toggleAllSelectsThenClearsAndUnSelectClearsTheGivenOnes() {
        // Runs one cycle per adapter: select all, clear all, select all again, unselect the first
        // item, then unselect all but the last. The final toggle must select everything again,
        // because not every item was selected.
        fun check(toggle: () -> Unit, unSelect: (MutableList<Media>) -> Unit, selected: () -> List<Media>, list: List<Media>) {
            toggle()
            assertEquals(list, selected())
            toggle()
            assertEquals(emptyList<Media>(), selected())
            toggle()
            unSelect(mutableListOf(list[0]))
            // unSelect removes only the given items and keeps the rest in list order, here b then
            // c.
            assertEquals(list.drop(1), selected())
            // Only the last one selected: select all selects them all.
            unSelect(list.dropLast(1).toMutableList())
            toggle()
            assertEquals(list, selected())
        }
        fun items() = arrayListOf(media("a", 1), media("b", 2), media("c", 3))
        items().let { l -> AudioAdapter(app, l, {}, {}).let { a -> check(a::toggleAllSelectedItem, a::unSelect, a::getAllSelectedItem, l) } }
        items().let { l -> MediaSelectMergeAdapter(app, l, {}, {}).let { a -> check(a::toggleAllSelectedItem, a::unSelect, a::getAllSelectedItem, l) } }
        items().let { l -> MyStudioVideoAdapter(app, l, {}, {}).let { a -> check(a::toggleAllSelectedItem, a::unSelect, a::getAllSelectedItem, l) } }
        items().let { l -> PictureVideoAdapter(app, l, {}, {}).let { a -> check(a::toggleAllSelectedItem, a::unSelect, a::getAllSelectedItem, l) } }
        items().let { l -> SelectedMediaAdapter(app, l, {}, {}).let { a -> check(a::toggleAllSelectedItem, a::unSelect, a::getAllSelectedItem, l) } }
    }

    @Test
    fun aLongPressOnARowReachesTheAdaptersLongClickCallback() {
        val pressed = mutableListOf<Media>()
        val press: (Media) -> Unit = { pressed.add(it) }
        // All three adapters share one press callback, so pressed gains one entry per adapter.
        for (adapter in listOf<RecyclerView.Adapter<RecyclerView.ViewHolder>>(
                PictureVideoAdapter(app, arrayListOf(media("a", 1)), {}, press),
                MediaSelectMergeAdapter(app, arrayListOf(media("a", 1)), {}, press),
                MyStudioVideoAdapter(app, arrayListOf(media("a", 1)), {}, press))) {
            // Row 0 is created and bound by hand with view type 0, without any RecyclerView layout
            // pass.
            val row = adapter.createViewHolder(FrameLayout(app), 0).also { adapter.bindViewHolder(it, 0) }.itemView
            // The row gets a parent before the long press, as it would have inside a list.
            FrameLayout(app).addView(row)
            // The press goes to the item_media child view, not to the row's root, so the callback
            // must be reached from there.
            row.findViewById<View>(com.evnelia.free.R.id.item_media).performLongClick()
        }
        assertEquals(listOf("a", "a", "a"), pressed.map { it.name })
    }

    @Test
    fun cpHelperListsOnlyTheFilterModesMedia() {
        // Registers the fake provider under the MediaStore authority, so CPHelper's
        // content-resolver queries read its table.
        FakeMediaStore.install()
        val dir = File(Environment.getExternalStorageDirectory(), "mixed")
        val mp3 = TestMedia.audio(File(dir, "a.mp3"), 1)
        val mp4 = TestMedia.video(File(dir, "v.mp4"), 1)
        val png = TestMedia.picture(File(dir, "p.png"))
        // The text file is written into the same folder but never added to the store, so no result
        // may contain it.
        File(dir, "notes.txt").writeText("x")
        FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mp3, 1000)
        FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mp4, 1500)
        FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, png)
        // The retriever shadow has no real metadata, so the video's duration is registered for its
        // path. Its store row also carries 1500.
        ShadowMediaMetadataRetriever.addMetadata(mp4.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500")
        // Blocks until the Observable completes and collects every Media it emitted.
        fun all(o: Observable<Media>) = o.toList().blockingGet()
        fun store(mode: FilterMode) = all(CPHelper.getMediasFromStorage(app, Album("", mode))).map { it.path }

        assertEquals(listOf(mp3.path), store(FilterMode.AUDIO))
        assertEquals(listOf(png.path), store(FilterMode.IMAGES))
        assertEquals(listOf(mp4.path), store(FilterMode.VIDEO))
        val video = all(CPHelper.getAllVideosFromStorage(app, Album.getAllMediaAlbum())).single()
        assertEquals(mp4.path, video.path)
        assertEquals(1500L, video.duration)
        // The store keeps whole seconds, so the expected date is the file's time truncated to
        // seconds and back in milliseconds: 12345 ms becomes 12000.
        assertEquals(mp4.lastModified() / 1000 * 1000, video.dateModified)

        // A folder album must return only the files in dir. An album for a missing subfolder
        // yields nothing.
        val folder = Album(dir.path, FilterMode.AUDIO)
        assertEquals(listOf(mp3.path), all(CPHelper.getAudioMediaFromStorage(app, folder)).map { it.path })
        val listed = all(CPHelper.getVideoMediaFromStorage(app, folder)).single()
        assertEquals(mp4.path, listed.path)
        assertEquals(1500L, listed.duration)
        assertTrue(all(CPHelper.getAudioMediaFromStorage(app, Album(File(dir, "none").path, FilterMode.AUDIO))).isEmpty())
    }

    @Test
    fun sizeAndDurationTextAtTheirBoundaries() {
        // Each pair sits on or next to a unit edge. 1023 stays in bytes, 1024 is the first KB, and
        // 2684354560 is 2.5 × 1024³.
        val sizes = mapOf(0L to "0 B", 1023L to "1023 B", 1024L to "1.0 KB", 1536L to "1.5 KB",
                1048576L to "1.0 MB", 1572864L to "1.5 MB", 1073741824L to "1.0 GB", 2684354560L to "2.5 GB")
        sizes.forEach { (bytes, text) -> assertEquals(text, StorageUtil.convertStorage(bytes)) }
        // 3 599 999 ms truncates to 3599 s and stays in mm:ss. 3 600 000 is the first value with
        // an hour field, and -1 becomes "00:00".
        val times = mapOf(-1L to "00:00", 0L to "00:00", 65_000L to "01:05", 3_599_999L to "59:59",
                3_600_000L to "1:00:00", 3_723_000L to "1:02:03", 36_000_000L to "10:00:00")
        times.forEach { (ms, text) -> assertEquals(text, TimeUtil.getDurationBreakdown(ms)) }
    }
}
