/*
 * Callback for a click on a RecyclerView item, given its adapter, view and position.
 */
package com.weldabex.gamesdk.ui.login

import android.view.View

import androidx.recyclerview.widget.RecyclerView

//item点击事件
interface OnItemClickListener {
    fun onItemClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int)
}
