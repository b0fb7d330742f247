/*
 * Launches the main screen under Robolectric and prints its title with every visible, non-empty
 * text on it. It is a smoke run that asserts nothing.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command (mvn test -Dtest=StartApp): launches MainActivity in its host,
 * Robolectric, and prints what its home screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // setup() drives create, start and resume. visible() attaches the window, so the decor
        // view holds the laid-out content.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        println("${activity.title} is up, its home screen shows: " +
                texts(activity.window.decorView).joinToString(" | "))
    }

    private fun texts(view: View): List<String> = when {
        // Walks the tree depth first. A view that is not VISIBLE cuts off its whole subtree, so
        // text inside hidden groups is never printed.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
