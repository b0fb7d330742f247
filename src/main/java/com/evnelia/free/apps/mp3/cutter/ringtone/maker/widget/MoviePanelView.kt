/*
 * Supplies the horizontally scrolling base panel that the filter and transition panels extend,
 * plus the routine that fills its row with picture-and-name cells. A subclass passes mRow and
 * lambdas that read an item's image and name and forward taps to its callback. show and hide only
 * switch visibility; GONE also frees the panel's layout space.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.CommonUtils

/**
 * The panels MovieFilterView and MovieTransferView: a scrolling row of items that show() and
 * hide() open and close.
 */
open class MoviePanelView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    /**
     * This row is the scroll view's one child. Subclasses refill it rather than adding views to
     * the panel, since a HorizontalScrollView accepts only one direct child.
     */
    protected val mRow = LinearLayout(context)

    init {
        mRow.orientation = LinearLayout.HORIZONTAL
        // A WRAP_CONTENT width lets the row grow past the screen, so the panel can scroll.
        addView(mRow, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}

/**
 * Replaces the children of [row] with one cell per item: its picture above its name. A tap on a
 * cell calls [onSelect] with its item.
 */
internal fun <T> fillItemRow(row: LinearLayout, items: List<T>, imageRes: (T) -> Int, name: (T) -> String,
                             onSelect: (T) -> Unit) {
    // Clearing first makes a repeated setItemList replace the cells instead of appending to them.
    // An empty list leaves an empty row.
    row.removeAllViews()
    val context = row.context
    // Sizes are given in dp and converted for the device. At density 2.0, the 8 dp padding is 16
    // px and the image is 112 px square.
    val padding = CommonUtils.dpToPx(8, context)
    val imageSize = CommonUtils.dpToPx(56, context)
    for (item in items) {
        val cell = LinearLayout(context)
        cell.orientation = LinearLayout.VERTICAL
        cell.gravity = Gravity.CENTER_HORIZONTAL
        cell.setPadding(padding, padding, padding, padding)

        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.setImageResource(imageRes(item))
        cell.addView(image, LinearLayout.LayoutParams(imageSize, imageSize))

        val text = TextView(context)
        text.text = name(item)
        text.textSize = 12f
        text.setTextColor(Color.WHITE)
        text.gravity = Gravity.CENTER
        cell.addView(text, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // Each listener captures its own item, so a tap reports that cell's entry.
        cell.setOnClickListener { onSelect(item) }
        row.addView(cell)
    }
}
