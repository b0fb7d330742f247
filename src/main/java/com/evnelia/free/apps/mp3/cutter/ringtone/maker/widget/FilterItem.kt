package com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget

import com.hw.photomovie.filter.MovieFilter

/**
 * One entry of the filter panel: its picture, its name and the filter it stands for.
 */
class FilterItem(val imageRes: Int, val name: String, val type: FilterType) {

    /** The renderer's filter for [type], or null for NONE (no filter). */
    fun initFilter(): MovieFilter? {
        return if (type == FilterType.NONE) null else MovieFilter(type.name)
    }
}
