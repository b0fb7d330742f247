package com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The video maker's transition panel (layout_movie_transfer): a scrolling row of transitions; a
 * tap on one is passed to the TransferCallback.
 */
class MovieTransferView(context: Context, attrs: AttributeSet?) : MoviePanelView(context, attrs) {

    interface TransferCallback {
        fun onTransferSelect(item: TransferItem)
    }

    private var mCallback: TransferCallback? = null

    fun setItemList(list: List<TransferItem>) {
        fillItemRow(mRow, list, { it.imageRes }, { it.name }, { mCallback?.onTransferSelect(it) })
    }

    fun setTransferCallback(callback: TransferCallback?) {
        mCallback = callback
    }
}
