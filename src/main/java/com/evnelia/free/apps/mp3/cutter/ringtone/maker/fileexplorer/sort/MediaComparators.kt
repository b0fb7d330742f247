package com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.sort

import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media

object MediaComparators {

    /**
     * DATE compares dateModified; DESCENDING puts the newest first. The comparator is built by
     * hand instead of with Comparator.reversed(), which needs API 24.
     */
    fun getComparator(mode: SortingMode, order: SortingOrder): Comparator<Media> {
        val sign = if (order == SortingOrder.DESCENDING) -1 else 1
        return when (mode) {
            SortingMode.DATE -> Comparator<Media> { a, b -> sign * a.dateModified.compareTo(b.dateModified) }
        }
    }
}
