/*
 * Feeds a RecyclerView with Media rows showing a thumbnail, name and size, taken from mediaList,
 * which the adapter both displays and reorders in place. Selection lives in each Media's
 * isSelected flag; the adapter only sets selectedCount in bulk and reads the flags back through
 * getAllSelectedItem. Sort mode and order are kept here and passed to MediaComparators, and add
 * relies on mediaList already being sorted by that pair so its binary search finds a valid slot.
 * Taps and long presses go to the two callbacks passed in.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.sort.MediaComparators
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.sort.SortingMode
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.sort.SortingOrder

import java.util.ArrayList
import java.util.Collections

class PictureVideoAdapter(
    context: Context,
    var list: MutableList<Media>,
    val clickListener: (Media) -> Unit,
    val longClickListener: (Media) -> Unit?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts as the very same object as list; updateValues later repoints only mediaList, so list
     * keeps the constructor's list, and sorting, selection and removal act on whatever list
     * mediaList currently refers to.
     */
    var mediaList: MutableList<Media> = list
    /**
     * DATE with DESCENDING is the comparator that sort and add use until a changeSorting method
     * replaces it.
     */
    private var sortingMode = SortingMode.DATE
    private var sortingOrder = SortingOrder.DESCENDING

    /**
     * Set to the full list size by toggleAllSelectedItem and to 0 by the clearing methods; no
     * method here counts single selections.
     */
    var selectedCount = 0
    var isAlreadyAllItemSelected = false


    /**
     * Takes the caller's list by reference and redraws every row without sorting it, so add
     * assumes the new list is already in the current order.
     */
    fun updateValues(list: MutableList<Media>) {
        mediaList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_video_info, parent, false)
        return PictureVideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mediaList.size
    }


    /**
     * Marks every item selected and counts them all. isAlreadyAllItemSelected ends up true only if
     * every item was selected before this call; then everything is cleared instead.
     */
    fun toggleAllSelectedItem() {
        // Starts true and is combined with each item's old flag, so one unselected item makes it
        // false; on an empty list it stays true, unSelectAll runs over nothing, and selectedCount
        // ends at 0.
        isAlreadyAllItemSelected = true
        for (item: Media in mediaList) {
            val index = mediaList.indexOf(item)
            val model: Media = mediaList[index]
            isAlreadyAllItemSelected = isAlreadyAllItemSelected && model.isSelected
            model.isSelected = true
            mediaList[index] = model
            selectedCount = mediaList.size
        }
        if (isAlreadyAllItemSelected) {
            unSelectAll()
        }
    }

    /**
     * Builds a new list, but it holds the same Media objects in display order, so changing their
     * flags changes the adapter's items too.
     */
    fun getAllSelectedItem(): List<Media> {
        val selected = ArrayList<Media>()
        for (item: Media in mediaList) {
            if (item.isSelected) {
                selected.add(item)
            }
        }
        return selected
    }

    /**
     * Only the flags change; no change notice is sent, so rows already on screen keep their look
     * until they are bound again.
     */
    fun unSelectAll() {
        for (item: Media in mediaList) {
            val index = mediaList.indexOf(item)
            val model = mediaList[index]
            model.isSelected = false
            mediaList[index] = model
        }
        selectedCount = 0
    }

    /**
     * selectedCount goes to 0 no matter how many mediaList items are still flagged.
     */
    fun unSelect(medias: MutableList<Media>) {
        for (item: Media in medias) {
            val index = medias.indexOf(item)
            val model = medias[index]
            model.isSelected = false
            medias[index] = model
        }
        selectedCount = 0
    }


    /**
     * Each call drops the first element equal to the item, and items not present are skipped;
     * RecyclerView is not notified here.
     */
    fun remove(medias: MutableList<Media>) {
        for (item: Media in medias) {
            mediaList.remove(item)
        }
        selectedCount = 0
    }

    /**
     * The cast holds because onCreateViewHolder only ever builds PictureVideoViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PictureVideoAdapter.PictureVideoViewHolder).bindView(
            mediaList[position],
            clickListener,
            longClickListener
        )
    }

    class PictureVideoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(
            media: Media,
            clickListener: (Media) -> Unit,
            longClickListener: (Media) -> Unit?
        ) {
            // The colour shows while Glide loads the file; RESOURCE keeps the decoded, transformed
            // image in the disk cache rather than the source data.
            val requestOptions =
                RequestOptions().placeholder(R.color.apache_brown)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            view.findViewById<ImageView>(com.evnelia.free.R.id.img_thumbnail).let { image ->
                Glide.with(image.context)
                    .load(media.file.absoluteFile)
                    .apply(requestOptions)
                    .into(view.findViewById<ImageView>(com.evnelia.free.R.id.img_thumbnail))
            }

            view.findViewById<TextView>(com.evnelia.free.R.id.txt_name).text =
                media.name
            view.findViewById<TextView>(com.evnelia.free.R.id.txt_size).text =
                media.sizeInUnit
            // Listeners are set again on every bind, so a recycled row reports the media it shows
            // now, not the one it held before.
            view.findViewById<ConstraintLayout>(com.evnelia.free.R.id.item_media).setOnClickListener {
                clickListener(media)
            }
            // Not consumed, so the tap's action still follows a long press, as before.
            view.findViewById<ConstraintLayout>(com.evnelia.free.R.id.item_media).setOnLongClickListener {
                longClickListener(media)
                false
            }
        }
    }


    fun sort() {
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode, sortingOrder))
        notifyDataSetChanged()
    }

    /**
     * Reverses rather than re-sorts, which gives the new order only when the list is already
     * sorted the opposite way: DESCENDING [c, b, a] becomes ASCENDING [a, b, c].
     */
    fun changeSortingOrder(sortingOrder: SortingOrder) {
        this.sortingOrder = sortingOrder

        Collections.reverse(mediaList)
        notifyDataSetChanged()
    }

    fun changeSortingMode(sortingMode: SortingMode) {
        this.sortingMode = sortingMode
        sort()
    }

    /**
     * Collections.sort is stable, so reversing first leaves items that compare equal in the
     * opposite relative order from before.
     */
    fun changeSortingModeOrder(sortingMode: SortingMode, order: SortingOrder) {
        this.sortingMode = sortingMode
        this.sortingOrder = order

        Collections.reverse(mediaList)
        sort()
    }

    fun sortingMode() = sortingMode

    fun sortingOrder() = sortingOrder

    /**
     * mediaList must be sorted by the current comparator for binarySearch to give a meaningful
     * slot; the return value is the row where the media was placed.
     */
    fun add(media: Media): Int {
        var index = Collections.binarySearch(
            mediaList,
            media,
            MediaComparators.getComparator(sortingMode, sortingOrder)
        )

        // A negative result encodes the insertion point as -(point) - 1
        if (index < 0) {
            // Insertion point 2 arrives as -3, and -3.inv() is 2; a non-negative index means an
            // equal element was found, and the new item goes just before it.
            index = index.inv()
        }

        mediaList.add(index, media)
        notifyItemInserted(index)

        return index
    }
}
