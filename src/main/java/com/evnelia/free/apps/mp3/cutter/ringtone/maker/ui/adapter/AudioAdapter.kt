/*
 * Shows each Media as a row with its name, size and a play/pause icon, and sends row taps and icon
 * taps to the two constructor callbacks. Selection lives in each Media's isSelected flag, with
 * selectedCount kept alongside it by the selection methods. mediaList is kept in the order given
 * by the current sortingMode and sortingOrder comparator, which add relies on to find where a new
 * item belongs. The playing row is an adapter position in selectedPlayAudio; setting it only
 * stores the value, and the icons change when rows are rebound.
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

import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.sort.MediaComparators
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.sort.SortingMode
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.sort.SortingOrder

import java.util.ArrayList
import java.util.Collections

class AudioAdapter(context: Context, var list: MutableList<Media>,val clickListener: (Any) -> Unit, val clickListenerPlayPause: (Any) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
     var selectedCount:Int = 0
     var isAlreadyAllItemSelected:Boolean = false
    /**
     * -1 matches no row. Because this holds a position rather than a Media, sorting or inserting
     * leaves the pause icon on whatever row now sits at that position.
     */
    private var selectedPlayAudio: Int=-1
    fun getSelectedPlayAudio() = selectedPlayAudio
    fun setSelectedPlayAudio(position: Int) { selectedPlayAudio = position }
    private var sortingMode: SortingMode = SortingMode.DATE
    private var sortingOrder: SortingOrder = SortingOrder.DESCENDING
    /**
     * Starts as the constructor list; updateValues replaces only mediaList, so list keeps pointing
     * at the first list.
     */
    var mediaList: MutableList<Media> = list
    var audioPlayer: IAudioPlayer? = null

    fun updateValues(list: MutableList<Media>) {
        this.mediaList = list
        notifyDataSetChanged()
    }

    class AudioViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Listeners are set again on every bind, so a recycled view always calls back with the
         * Media it currently shows.
         */
        fun bindView(media: Media, clickListener: (Media) -> Unit, clickListenerPlayPause: (Media) -> Unit, selectedPlayAudio: Int) = with(view) {


            findViewById<TextView>(com.evnelia.free.R.id.txt_name).text = media.name
            findViewById<TextView>(com.evnelia.free.R.id.txt_size).text = media.sizeInUnit

            findViewById<ConstraintLayout>(com.evnelia.free.R.id.item_media).setOnClickListener { clickListener(media) }
            findViewById<ImageView>(com.evnelia.free.R.id.imgPlayPause).setOnClickListener { clickListenerPlayPause(media) }

            if (selectedPlayAudio==adapterPosition)
            {
                findViewById<ImageView>(com.evnelia.free.R.id.imgPlayPause).setImageResource(R.drawable.ic_pause_audio)
            }
            else
            {
                findViewById<ImageView>(com.evnelia.free.R.id.imgPlayPause).setImageResource(R.drawable.ic_audio_play)
            }

        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = AudioViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_audio_info,
            parent,
            false
        )
    )

    override fun getItemCount() = mediaList.size

    // Selects every item; if the items were already selected, clears the selection instead.
    fun toggleAllSelectedItem() {
        // Stays true only if every item was already selected; for example, with 3 items all
        // selected nothing clears it, and unSelectAll then deselects all 3.
        isAlreadyAllItemSelected = true
        for (media in mediaList) {
            val index = mediaList.indexOf(media)
            val mediaObj = mediaList[index]
            if (!mediaObj.isSelected) {
                // One item that was not selected yet means the list is selected, not cleared.
                isAlreadyAllItemSelected = false
            }
            mediaObj.isSelected = true
            mediaList[index] = mediaObj
            selectedCount = mediaList.size
        }

        if (isAlreadyAllItemSelected) {
            unSelectAll()
        }
    }
    /**
     * Builds a new list, so removing entries from the result does not change mediaList.
     */
    fun getAllSelectedItem():List<Media>
    {
        var list = ArrayList<Media>()
        for (media in mediaList) {

            if (media.isSelected) {
                list.add(media)
            }
        }
        return list
    }
    /**
     * Only clears flags and the count; views are not notified here.
     */
    fun unSelectAll() {

        for (media in mediaList) {

            val index = mediaList.indexOf(media)
            val mediaObj = mediaList[index]

            mediaObj.isSelected = false
            mediaList[index] = mediaObj

        }
        selectedCount = 0
    }
    /**
     * The Media objects in medias are changed in place, so they are cleared in mediaList too when
     * they are the same objects, for example those from getAllSelectedItem. selectedCount becomes
     * 0 whatever else stays selected.
     */
    fun unSelect(medias: MutableList<Media>) {

        for (media in medias) {

            val index = medias.indexOf(media)
            val mediaObj = medias[index]
            mediaObj.isSelected = false
            medias[index] = mediaObj

        }

        selectedCount = 0
    }
    /**
     * Matches items by Media equality and does not notify the views.
     */
    fun remove(medias: List<Media>) {
        for (media in medias) {

            mediaList.remove(media)
        }
        selectedCount = 0
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AudioViewHolder).bindView(mediaList[position],clickListener,clickListenerPlayPause,selectedPlayAudio)

    }

    fun sort() {
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode, sortingOrder))
        notifyDataSetChanged()
    }

    fun changeSortingOrder(sortingOrder: SortingOrder) {
        this.sortingOrder = sortingOrder
        // Reversing gives the new order without a comparator, which matches it only when the list
        // is already sorted in the opposite order.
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
        Collections.reverse(mediaList)
        sort()
    }

    fun sortingMode() = sortingMode

    fun sortingOrder() = sortingOrder

    fun add(media: Media): Int {
        // A negative search result encodes the insertion point as -(point) - 1
        var index = Collections.binarySearch(
                mediaList, media, MediaComparators.getComparator(sortingMode, sortingOrder))
        // For example, a result of -3 becomes 2 after inv(), so the item is inserted before the
        // element now at index 2. The search needs mediaList to be sorted with the same
        // comparator.
        if (index < 0) {
            index = index.inv()
        }
        mediaList.add(index, media)
        notifyItemInserted(index)
        return index
    }

}
