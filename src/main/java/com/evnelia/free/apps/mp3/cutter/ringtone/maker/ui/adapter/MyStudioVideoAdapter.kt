/*
 * Drives a RecyclerView list of saved videos, binding each Media to a row with its thumbnail,
 * name, size and duration and forwarding taps and long presses to the two listeners. Selection
 * state lives in each Media's isSelected flag, and only the count is kept here; none of the
 * selection or removal methods notify the adapter. sort, changeSortingOrder, changeSortingMode and
 * changeSortingModeOrder reorder mediaList in place and redraw. add places a new item by binary
 * search, which needs the list to be ordered by the current sortingMode and sortingOrder.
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
import java.util.Collections

/**
 * mediaList begins as the same list object as list; after updateValues the two can differ.
 */
class MyStudioVideoAdapter(
    context: Context,
    var list: MutableList<Media>,
    val clickListener: (Media) -> Unit,
    val longClickListener: (Media) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Set here only to the list size or to 0.
     */
    var selectedCount = 0

    var isAlreadyAllItemSelected = false

    /**
     * add and sort depend on these matching the real order of mediaList.
     */
    private var sortingMode: SortingMode = SortingMode.DATE
    private var sortingOrder: SortingOrder = SortingOrder.DESCENDING

    var mediaList: MutableList<Media> = list

    /**
     * Keeps selectedCount and the sorting fields as they were, so a new list should already be
     * ordered if add follows.
     */
    fun updateValues(list: MutableList<Media>) {
        mediaList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false since RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_studio_video_info,parent,false)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mediaList.size
    }

    /**
     * Selects all items and sets selectedCount to the size. When every item was already selected,
     * unSelectAll then clears everything. The caller must refresh the view.
     */
    fun toggleAllSelectedItem() {

        // Stays true only if no unselected item is met; with an empty list it stays true and
        // unSelectAll then zeroes selectedCount.
        isAlreadyAllItemSelected = true
        for (media in mediaList) {
            val position = mediaList.indexOf(media)
            val mediaObj = mediaList[position]

            if (!mediaObj.isSelected)
                isAlreadyAllItemSelected = false

            mediaObj.isSelected = true

            mediaList[position] = mediaObj

            // Set on each pass, so it is unchanged when the list is empty.
            selectedCount = mediaList.size
        }

        if (isAlreadyAllItemSelected)
            unSelectAll()

    }

    /**
     * Copies selected items into a fresh list in display order, sharing the Media objects.
     */
    fun getAllSelectedItem(): List<Media> {

        val mediaArrayList = ArrayList<Media>()

        for (media in mediaList) {
            if (media.isSelected)
                mediaArrayList.add(media)

        }

        return mediaArrayList
    }

    fun unSelectAll() {

        for (media in mediaList) {
            val position = mediaList.indexOf(media)
            val mediaObj = mediaList[position]

            mediaObj.isSelected = false

            mediaList[position] = mediaObj
        }

        selectedCount = 0
    }

    /**
     * Works on the given list rather than mediaList and zeroes selectedCount no matter how many
     * items stay selected.
     */
    fun unSelect(medias: MutableList<Media>) {
        for (media in medias) {
            val position = medias.indexOf(media)
            val mediaObj = medias[position]

            mediaObj.isSelected = false

            medias[position] = mediaObj
        }
        selectedCount = 0
    }

    /**
     * Removes the first equal element for each entry, skipping entries not present, and leaves
     * redrawing to the caller.
     */
    fun remove(medias: MutableList<Media>) {
        for (media in medias) {
            mediaList.remove(media)
        }
        selectedCount = 0
    }

    /**
     * Unlike remove, this leaves selectedCount alone, and it also sends no notification.
     */
    fun removeOneMedia(media: Media){
        mediaList.remove(media)
    }

    class VideoViewHolder(val view :View) : RecyclerView.ViewHolder(view){
        fun bindView(
            media: Media,
            clickListener: (Media) -> Unit,
            longClickListener: (Media) -> Unit
        ) {

            // The colour placeholder fills the view while the file loads; RESOURCE caches the
            // decoded image, not the original file.
            val options = RequestOptions()
                .placeholder(R.color.apache_brown)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)

            val thumbnail = view.findViewById<ImageView>(com.evnelia.free.R.id.img_thumbnail)
            Glide.with(thumbnail.context)
                .load(media.file.absoluteFile)
                .apply(options)
                .into(view.findViewById<ImageView>(com.evnelia.free.R.id.img_thumbnail))

            // Every text field is set on each bind, so a reused row never shows the previous
            // item's values.
            view.findViewById<TextView>(com.evnelia.free.R.id.txt_name).text = media.name
            view.findViewById<TextView>(com.evnelia.free.R.id.txt_size).text = media.sizeInUnit
            view.findViewById<TextView>(com.evnelia.free.R.id.txt_duration).text = media.humanReadAbleTime
            // New listeners on each bind capture the Media now in this row.
            view.findViewById<ConstraintLayout>(com.evnelia.free.R.id.item_media)
                .setOnClickListener { clickListener.invoke(media) }
            // Not consumed, so the tap's action still follows a long press, as before.
            view.findViewById<ConstraintLayout>(com.evnelia.free.R.id.item_media)
                .setOnLongClickListener { longClickListener.invoke(media); false }
        }
    }

    /**
     * Only VideoViewHolder is ever created, so the cast holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as VideoViewHolder).bindView(
            mediaList[position],
            clickListener,
            longClickListener
        )
    }

    fun sort() {
        // Stable sort: items the comparator ranks equal keep their current relative order.
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode, sortingOrder))
        notifyDataSetChanged()
    }

    fun changeSortingOrder(sortingOrder: SortingOrder) {
        this.sortingOrder = sortingOrder
        // Reverses rather than re-sorting, which gives the new order only when the list was fully
        // sorted the old way; for example, 5,4,1 becomes 1,4,5.
        Collections.reverse(mediaList)
        notifyDataSetChanged()
    }

    fun changeSortingMode(sortingMode: SortingMode) {
        this.sortingMode = sortingMode
        sort()
    }

    fun changeSortingModeOrder(sortingMode: SortingMode, order: SortingOrder) {
        this.sortingMode = sortingMode
        this.sortingOrder = order
        // The stable sort that follows keeps this reversal for ties, so two equal-key items X,Y
        // come out as Y,X.
        Collections.reverse(mediaList)
        sort()
    }

    fun sortingMode(): SortingMode {
        return sortingMode
    }

    fun sortingOrder(): SortingOrder {
        return sortingOrder
    }

    fun add(media: Media): Int {
        // The comparator must be the one the list is currently sorted by, or the search result is
        // undefined.
        var insertIndex =
            Collections.binarySearch(
                mediaList, media, MediaComparators.getComparator(
                    sortingMode,
                    sortingOrder
                )
            )
        // A miss is returned as -(insertion point) - 1
        if (insertIndex < 0) {
            // For example, -1 becomes 0, the front of the list; a hit inserts the item at the
            // matching element's index.
            insertIndex = insertIndex.inv()
        }
        mediaList.add(insertIndex, media)
        notifyItemInserted(insertIndex)
        return insertIndex
    }

}
