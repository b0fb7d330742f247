package com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The video maker's filter panel (layout_movie_filter): a scrolling row of filters; a tap on one
 * is passed to the FilterCallback.
 */
class MovieFilterView(context: Context, attrs: AttributeSet?) : MoviePanelView(context, attrs) {

    interface FilterCallback {
        fun onFilterSelect(item: FilterItem)
    }

    private var mCallback: FilterCallback? = null

    fun setItemList(list: List<FilterItem>) {
        fillItemRow(mRow, list, { it.imageRes }, { it.name }, { mCallback?.onFilterSelect(it) })
    }

    fun setFilterCallback(callback: FilterCallback?) {
        mCallback = callback
    }
}
