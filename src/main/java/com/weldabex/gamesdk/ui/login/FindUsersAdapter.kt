/*
 * Lists AvailableUser entries with avatar and nickname and keeps a single selected position.
 * setSelectedItemPos records the new and previous positions and notifies both with PAYLOAD_SELECT,
 * so only the selection icon rebinds while full binds also load the avatar through Glide. Row
 * clicks are passed to onItemClickListener, which decides whether to select.
 */
package com.weldabex.gamesdk.ui.login

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.data.AvailableUser

class FindUsersAdapter : RecyclerView.Adapter<FindUsersAdapter.VH>() {


    companion object {
        /**
         * Marker payload; any bind carrying a payload refreshes only the selection icon.
         */
        const val PAYLOAD_SELECT = "PAYLOAD_SELECT"
    }

    private val itemList = ArrayList<AvailableUser>()
    /**
     * -1 means nothing selected, in which case curSelectedItem returns null.
     */
    private var selectedItemPosition = -1
    /**
     * Previous selection, kept so its icon can be cleared when another row is chosen.
     */
    private var lastItemSelectedPosition = -1

    var onItemClickListener: OnItemClickListener? = null
    private var onItemSelectChanged: ((selected: Boolean) -> Unit)? = null

    fun curSelectedItem(): AvailableUser? {
        return getItem(selectedItemPosition)
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivItemSelected: ImageView = itemView.findViewById(R.id.ivItemSelected)!!
        val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)!!
        val tvUserName: TextView = itemView.findViewById(R.id.tvUserName)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val vh = VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.sdk_item_find_result_user, parent, false)
        )
        vh.itemView.setOnClickListener {
            // The position is read from the holder at click time, not captured at creation, so it
            // follows the row it currently shows.
            onItemClick(vh, it)
        }
        return vh
    }

    fun setSelectedItemPos(position: Int) {
        this.selectedItemPosition = position
        // Example: moving from 0 to 2 notifies rows 0 and 2; the very first selection notifies
        // only the new row.
        if (lastItemSelectedPosition != -1) {
            notifyItemChanged(lastItemSelectedPosition, PAYLOAD_SELECT)
        }
        lastItemSelectedPosition = position
        notifyItemChanged(selectedItemPosition, PAYLOAD_SELECT)
    }


    private fun onItemClick(vh: VH, view: View) {
        onItemClickListener?.onItemClick(this, view, vh.adapterPosition)
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Out-of-range positions are skipped rather than throwing.
        val item = itemList.getOrNull(position) ?: return
        updateAvatar(holder, item)
        updateSelectedState(holder)
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // An empty payload list means a full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            updateSelectedState(holder)
        }
    }

    private fun updateSelectedState(holder: VH) {
        // Compares the holder's current position with the selection, so recycled holders are reset
        // correctly.
        holder.ivItemSelected.isSelected = holder.bindingAdapterPosition == selectedItemPosition
        // Called on every bind with whether any row is selected.
        onItemSelectChanged?.invoke(selectedItemPosition != -1)
    }

    private fun updateAvatar(holder: VH, item: AvailableUser) {
        Glide.with(holder.itemView.context)
            .load(item.avatar)
            .into(holder.ivAvatar)
        holder.tvUserName.text = item.nickname
    }

    fun doAfterSelectChanged(onItemSelectChanged: (selected: Boolean) -> Unit) {
        this.onItemSelectChanged = onItemSelectChanged
    }

    fun getItem(position: Int): AvailableUser? {
        return itemList.getOrNull(position)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addAll(list: List<AvailableUser>) {
        // Replaces the existing contents rather than appending to them.
        itemList.clear()
        itemList.addAll(list)
        notifyDataSetChanged()
    }

}
