/*
 * Inflates stopover_item rows and binds each one to the Stopover at the same position in the given
 * list. Each holder keeps only its root view.
 */
package com.ralvimex.drive.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.model.Stopover

/**
 * Lists a trip's stopovers in order, one address per row; a stop with no address shows "NA".
 */
class StopoverAdapter(private val list: ArrayList<Stopover>, private val context: Context) :
    RecyclerView.Adapter<StopoverAdapter.Holder>() {

    /**
     * The holder caches no child views, so the address TextView is looked up again on every bind.
     */
    class Holder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.stopover_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.view.findViewById<TextView>(R.id.tv_stop_location).text = list[position].address ?: "NA"
    }

    /**
     * The list is held, not copied, so changes the caller makes show up only after it notifies the
     * adapter.
     */
    override fun getItemCount(): Int = list.size
}
