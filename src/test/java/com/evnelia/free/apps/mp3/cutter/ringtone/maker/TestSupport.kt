/*
 * Shared test scaffolding: an in-memory content provider standing in for MediaStore, helpers that
 * make real media with the machine's ffmpeg and ffprobe, a main-looper pump for waiting on
 * asynchronous work, and a click helper for RecyclerView rows. A test installs FakeMediaStore,
 * writes files with TestMedia and registers them through FakeMediaStore.add. It then drives the
 * screens, calling waitUntil wherever results are posted back to the main thread.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The host's MediaStore for the tests: one SQLite table holding audio, video and image rows, queried,
 * inserted and deleted through content://media/external/{audio,video,images}/media[/id] and
 * content://media/external/file (every kind).
 */
class FakeMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path gives an in-memory database, so each provider instance starts with an empty
        // table.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, title TEXT, _size INTEGER," +
                " date_modified INTEGER, date_added INTEGER, duration INTEGER, mime_type TEXT, is_music INTEGER)")
        return true
    }

    /**
     * Builds the WHERE clause shared by query and delete. Path segment 1 picks the kind and a
     * numeric last segment picks one row. The caller's selection is ANDed in parentheses, with its
     * arguments placed after the uri's.
     */
    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String, Array<String>> {
        val clauses = mutableListOf<String>()
        val values = mutableListOf<String>()
        val kind = uri.pathSegments[1]
        if (kind != "file") { clauses += "kind=?"; values += kind }
        // For .../audio/media/7 the last segment parses and adds _id=7. For .../audio/media it
        // does not parse, so no id clause is added.
        uri.lastPathSegment?.toLongOrNull()?.let { clauses += "_id=?"; values += it.toString() }
        if (selection != null) { clauses += "($selection)"; values += args.orEmpty() }
        // With no clauses at all, "1" is an always-true condition and the whole table matches.
        return Pair(clauses.joinToString(" AND ").ifEmpty { "1" }, values.toTypedArray())
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val (clause, values) = where(uri, selection, args)
        // The projection is copied into an Array<String>. A null projection returns every column.
        return db.query("media", projection?.map { it }?.toTypedArray(), clause, values, null, null, sort)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        // The kind comes from the insert uri, so a row inserted through the audio uri is later
        // found only by audio and file queries.
        row.put("kind", uri.pathSegments[1])
        // Returns the base uri with the new row id appended.
        return ContentUris.withAppendedId(uri, db.insert("media", null, row))
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (clause, values) = where(uri, selection, args)
        return db.delete("media", clause, values)
    }

    /**
     * An update changes nothing and reports zero rows, and no uri has a known MIME type.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null

    companion object {
        /**
         * Registers a new instance under the MediaStore authority. Each test that uses the store
         * calls this first.
         */
        fun install(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)

        /** Adds [file] to the table of [base], as the device's media scanner would. */
        fun add(base: Uri, file: File, durationMs: Long = 0, modifiedSeconds: Long = file.lastModified() / 1000): Uri {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
            values.put(MediaStore.MediaColumns.SIZE, file.length())
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSeconds)
            // The duration column is set by its literal name, and the table has it for every kind.
            values.put("duration", durationMs)
            return org.robolectric.RuntimeEnvironment.getApplication().contentResolver.insert(base, values)!!
        }

        /** The _data of every row of [base]. */
        fun paths(base: Uri): List<String> {
            val cursor = org.robolectric.RuntimeEnvironment.getApplication().contentResolver
                    .query(base, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
            // Reads column 0 row by row until moveToNext fails, then closes the cursor. An empty
            // table gives an empty list.
            return cursor.use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
        }
    }
}

/** Media files made with the machine's ffmpeg: a test picture, a tone, or both. */
object TestMedia {
    fun ffmpeg(vararg args: String) {
        // -y overwrites an existing output, and stderr is merged into stdout so a failure message
        // can be read from one stream.
        val process = ProcessBuilder(listOf("ffmpeg", "-y", "-loglevel", "error") + args).redirectErrorStream(true).start()
        // Reading all the output before waitFor keeps the process from blocking on a full pipe.
        val output = process.inputStream.bufferedReader().readText()
        // A nonzero exit fails the calling test, with ffmpeg's output in the message.
        assertTrue("ffmpeg failed: $output", process.waitFor() == 0)
    }

    fun video(file: File, seconds: Int, withAudio: Boolean = true): File {
        file.parentFile?.mkdirs()
        // lavfi inputs make up the content: a 440 Hz sine for sound and the testsrc pattern at
        // 160x120, 10 frames per second, for picture. With withAudio false the video has no audio
        // stream.
        val audio = if (withAudio) arrayOf("-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds") else emptyArray()
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=$seconds", *audio,
                "-c:v", "mpeg4", *(if (withAudio) arrayOf("-c:a", "aac") else emptyArray()), file.absolutePath)
        return file
    }

    fun audio(file: File, seconds: Int): File {
        file.parentFile?.mkdirs()
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds", file.absolutePath)
        return file
    }

    fun picture(file: File): File {
        file.parentFile?.mkdirs()
        // Writes one frame of the test pattern. ffmpeg picks the codec from the file's extension.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1", file.absolutePath)
        return file
    }

    /** Length in seconds, as ffprobe reads it. */
    fun duration(file: File): Double = probe(file, "format=duration").toDouble()

    /** The codec types of the file's streams, e.g. "video,audio". */
    fun streams(file: File): String = probe(file, "stream=codec_type").lines().filter { it.isNotBlank() }.joinToString(",")

    private fun probe(file: File, entries: String): String {
        val process = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.absolutePath).start()
        // csv=p=0 prints bare values, one per line. The output is read before waitFor, so the pipe
        // is drained first.
        return process.inputStream.bufferedReader().readText().trim().also { process.waitFor() }
    }
}

/** Runs the main looper until [done] holds: Rx results and ffmpeg callbacks arrive through it. */
fun waitUntil(timeoutMs: Long = 60000, done: () -> Boolean) {
    // The deadline is checked before each pass, so done() must turn true within timeoutMs or the
    // test fails with "timed out".
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        // Idling runs everything already queued on the main looper. The short sleep gives
        // background threads time to post more.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // One more idle after done() holds runs tasks posted alongside the result, such as UI updates.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lays the list out and clicks the row [position] (or the view [childId] in it) as a user would. */
fun RecyclerView.clickRow(position: Int, childId: Int = 0) {
    // A RecyclerView creates view holders only during layout, so it is measured and laid out at a
    // fixed 1080x1920 first.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    // A position outside the laid-out area has no holder, and the !! then throws.
    val row = findViewHolderForAdapterPosition(position)!!.itemView
    (if (childId == 0) row else row.findViewById(childId)).performClick()
}
