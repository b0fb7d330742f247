/*
 * Feeds a RecyclerView with thumbnail rows for the Media in mediaList, each with a cancel icon
 * wired to cancelClickListener and a row body wired to clickListener. Selection is the isSelected
 * flag stored on each Media, and selectedCount is only set in bulk, to the list size or to 0. Sort
 * mode and order are held here and handed to MediaComparators; add's binary search expects
 * mediaList to be sorted by that same pair already.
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

import java.util.ArrayList
import java.util.Collections

class SelectedMediaAdapter(
    context: Context,
    var list: MutableList<Media>,
    val clickListener: (Media) -> Unit,
    val cancelClickListener: (Media) -> Unit?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Aliases the constructor list rather than copying it; after updateValues the two properties
     * refer to different lists.
     */
    var mediaList: MutableList<Media> = list
    private var sortingMode = SortingMode.DATE
    private var sortingOrder = SortingOrder.DESCENDING

    /**
     * Holds either mediaList.size after a select-all or 0 after any clearing call; nothing here
     * adjusts it by one.
     */
    var selectedCount = 0
    var isAlreadyAllItemSelected = false


    /**
     * The list is used as given, unsorted and uncopied, and every row is redrawn.
     */
    fun updateValues(list: MutableList<Media>) {
        mediaList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_selected_video, parent, false)
        return PictureVideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mediaList.size
    }


    /**
     * Selects all items. If every item was already selected before the call, every item is
     * cleared and selectedCount goes back to 0.
     */
    fun toggleAllSelectedItem() {
        // Any item that was unselected on entry turns this false, so the unSelectAll branch runs
        // only when every item, or none at all, was present and selected.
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
     * The result is a fresh list of the same objects, kept in mediaList's current order.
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
     * Flags are cleared without notifying RecyclerView, so visible rows update only when rebound.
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
     * Only objects in medias are cleared. Those also in mediaList change here too, because
     * they are the same objects.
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
     * Removal is by equality, first match only, and sends no change notice.
     */
    fun remove(medias: MutableList<Media>) {
        for (item: Media in medias) {
            mediaList.remove(item)
        }
        selectedCount = 0
    }

    /**
     * onCreateViewHolder creates only PictureVideoViewHolder, so this cast cannot meet another
     * holder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PictureVideoViewHolder).bindView(
            mediaList[position],
            clickListener,
            cancelClickListener
        )
    }

    class PictureVideoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(
            media: Media,
            clickListener: (Media) -> Unit,
            cancelClickListener: (Media) -> Unit?
        ) {
            // Glide shows the colour until the file's image is ready, and its disk cache stores
            // the transformed result.
            val requestOptions =
                RequestOptions().placeholder(R.color.apache_brown)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            view.findViewById<ImageView>(com.evnelia.free.R.id.img_thumbnail).let { image ->
                Glide.with(image.context)
                    .load(media.file.absoluteFile)
                    .apply(requestOptions)
                    .into(view.findViewById<ImageView>(com.evnelia.free.R.id.img_thumbnail))
            }

            // The cancel icon and the row body get separate callbacks; whatever
            // cancelClickListener returns is ignored.
            view.findViewById<ImageView>(com.evnelia.free.R.id.img_cancel_selection).setOnClickListener {
                cancelClickListener(media)
            }

            // Rebinding replaces the previous listener, so a recycled row always passes its
            // current media.
            view.findViewById<ConstraintLayout>(com.evnelia.free.R.id.item_media).setOnClickListener {
                clickListener(media)
            }
        }
    }


    fun sort() {
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode, sortingOrder))
        notifyDataSetChanged()
    }

    /**
     * Assumes the list is sorted in the other direction already; reversing [3, 2, 1] gives [1, 2,
     * 3] without consulting the comparator.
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
     * The reverse changes only how equal elements end up, since the stable sort that follows keeps
     * their reversed order.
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
     * Correct only when mediaList is sorted by the current mode and order; returns the inserted
     * row's index, which notifyItemInserted also uses.
     */
    fun add(media: Media): Int {
        var index = Collections.binarySearch(
            mediaList,
            media,
            MediaComparators.getComparator(sortingMode, sortingOrder)
        )

        // A negative result encodes the insertion point as -(point) - 1
        if (index < 0) {
            // For an insertion point of 0, binarySearch gives -1, and -1.inv() is 0, so the item
            // goes to the front.
            index = index.inv()
        }

        mediaList.add(index, media)
        notifyItemInserted(index)

        return index
    }
}
