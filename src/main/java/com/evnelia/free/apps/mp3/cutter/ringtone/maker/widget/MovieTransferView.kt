package com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView

/**
 * The video maker's transition panel (layout_movie_transfer): a scrolling row of transitions; a
 * tap on one is passed to the TransferCallback.
 */
class MovieTransferView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    interface TransferCallback {
        fun onTransferSelect(item: TransferItem)
    }

    private val mRow = createItemRow(this)
    private var mCallback: TransferCallback? = null

    fun setItemList(list: List<TransferItem>) {
        fillItemRow(mRow, list, { it.imageRes }, { it.name }, { mCallback?.onTransferSelect(it) })
    }

    fun setTransferCallback(callback: TransferCallback?) {
        mCallback = callback
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
