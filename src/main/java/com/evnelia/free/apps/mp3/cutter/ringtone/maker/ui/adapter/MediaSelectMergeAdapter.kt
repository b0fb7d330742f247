/*
 * Backs a RecyclerView of media thumbnails in which each item's selection lives in its own
 * Media.isSelected flag and is shown as a check mark, an overlay and, for videos, a video icon.
 * Rows are bound from mediaList. The selection methods change flags and selectedCount without
 * notifying. The sort methods reorder mediaList with a comparator from MediaComparators and then
 * redraw. add inserts by binary search, so mediaList must already be ordered by the current
 * sortingMode and sortingOrder before it is called.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
 * The list property keeps the constructor's reference, and mediaList starts as that same list, so
 * edits through either show in both until updateValues points mediaList at another list.
 */
class MediaSelectMergeAdapter(
    context: Context,
    var list: MutableList<Media>,
    val clickListener: (Media) -> Unit,
    val longClickListener: (Media) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Only ever set to the list size or to 0 by the methods here.
     */
    var selectedCount = 0

    /**
     * Ends true when toggleAllSelectedItem found every item already selected, and stays true for
     * an empty list.
     */
    var isAlreadyAllItemSelected = false

    /**
     * sort and add both read these two fields, so they must match the order mediaList is actually
     * in.
     */
    private var sortingMode: SortingMode = SortingMode.DATE
    private var sortingOrder: SortingOrder = SortingOrder.DESCENDING

    var mediaList: MutableList<Media> = list

    /**
     * Replaces the shown list and redraws every row; selectedCount and the sorting fields are
     * kept, so a list passed here should already be in the current order if add is used later.
     */
    fun updateValues(list: MutableList<Media>) {
        mediaList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_merge_info,parent,false)
        return PictureVideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mediaList.size
    }

    /**
     * Selects every item and sets selectedCount to the list size. When every item was already
     * selected, unSelectAll clears everything instead. No notification is sent.
     */
    fun toggleAllSelectedItem() {

        // Starts true and drops to false at the first unselected item; on an empty list it stays
        // true, so unSelectAll runs and sets selectedCount to 0.
        isAlreadyAllItemSelected = true
        for (media in mediaList) {
            val position = mediaList.indexOf(media)
            val mediaObj = mediaList[position]

            if (!mediaObj.isSelected)
                isAlreadyAllItemSelected = false

            mediaObj.isSelected = true

            mediaList[position] = mediaObj

            // Assigned on each pass, so it holds the full size after the loop and is left as it
            // was when the list is empty.
            selectedCount = mediaList.size
        }

        if (isAlreadyAllItemSelected)
            unSelectAll()

    }

    /**
     * Returns a new list in display order; the Media objects are shared with mediaList, but adding
     * to or removing from the result leaves mediaList unchanged.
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
     * Clears the flags of the given list's items only and sets selectedCount to 0 without counting
     * what is still selected in mediaList.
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
     * Each remove drops the first element equal to the given one and ignores items not in
     * mediaList; no notification is sent, so the caller must refresh the view.
     */
    fun remove(medias: MutableList<Media>) {
        for (media in medias) {
            mediaList.remove(media)
        }
        selectedCount = 0
    }

    class PictureVideoViewHolder(val view :View) : RecyclerView.ViewHolder(view){
        fun bindView(
            media: Media,
            clickListener: (Media) -> Unit,
            longClickListener: (Media) -> Unit
        ) {

            // The placeholder colour shows until the file loads; RESOURCE keeps the decoded result
            // on disk rather than the source file.
            val options = RequestOptions()
                .placeholder(R.color.apache_brown)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

            val thumbnail = view.findViewById<ImageView>(com.evnelia.free.R.id.img_thumbnail)
            Glide.with(thumbnail.context)
                .load(media.file.absoluteFile)
                .apply(options)
                .into(view.findViewById<ImageView>(com.evnelia.free.R.id.img_thumbnail))

            // Both branches set visibility because RecyclerView reuses rows, and a row last bound
            // to a selected item would otherwise keep its marker.
            if (media.isSelected) {
                view.findViewById<ImageView>(com.evnelia.free.R.id.img_selected).visibility = View.VISIBLE
                view.findViewById<View>(com.evnelia.free.R.id.forground_view).visibility = View.VISIBLE

            } else {
                view.findViewById<ImageView>(com.evnelia.free.R.id.img_selected).visibility = View.GONE
                view.findViewById<View>(com.evnelia.free.R.id.forground_view).visibility = View.GONE

            }

            if (media.isVideo){
                view.findViewById<ImageView>(com.evnelia.free.R.id.img_video_icon).visibility = View.VISIBLE
            }else{
                view.findViewById<ImageView>(com.evnelia.free.R.id.img_video_icon).visibility = View.GONE
            }

            // The listeners are replaced on each bind, so they capture the Media this row now
            // shows.
            view.findViewById<ConstraintLayout>(com.evnelia.free.R.id.item_media)
                .setOnClickListener { clickListener.invoke(media) }
            // Not consumed, so the tap's action still follows a long press, as before.
            view.findViewById<ConstraintLayout>(com.evnelia.free.R.id.item_media)
                .setOnLongClickListener { longClickListener.invoke(media); false }
        }
    }

    /**
     * Only one view type is created, so this cast always holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PictureVideoViewHolder).bindView(
            mediaList[position],
            clickListener,
            longClickListener
        )
    }

    fun sort() {
        // Collections.sort is stable, so items the comparator ranks equal keep their current
        // relative order.
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode, sortingOrder))
        notifyDataSetChanged()
    }

    fun changeSortingOrder(sortingOrder: SortingOrder) {
        this.sortingOrder = sortingOrder
        // Reverses without comparing, so the result is the new order only if mediaList was fully
        // sorted in the old one; for example, dates 3,2,1 become 1,2,3.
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
        // Because the sort that follows is stable, reversing first flips items the new comparator
        // ranks equal; for example, A,B with the same key end as B,A.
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
        // binarySearch needs mediaList sorted by this same comparator, or the index it returns has
        // no defined meaning.
        var insertIndex =
            Collections.binarySearch(
                mediaList, media, MediaComparators.getComparator(
                    sortingMode,
                    sortingOrder
                )
            )
        // A miss is returned as -(insertion point) - 1
        if (insertIndex < 0) {
            // For example, a result of -3 becomes 2, the slot that keeps the order; on a hit, the
            // item goes in at the found index, ahead of that equal element.
            insertIndex = insertIndex.inv()
        }
        mediaList.add(insertIndex, media)
        // Only the inserted row is announced, so the others are not rebound.
        notifyItemInserted(insertIndex)
        return insertIndex
    }

}
