/*
 * Shows ChargesDetails rows from the charges_details_item layout, each with its timestamp and a
 * rupee-prefixed amount. The list starts empty and is replaced as a whole by setChargesDetails,
 * which redraws every row.
 */
package com.ralvimex.drive.farecomponent.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorralin.rydecaptain.R
import com.ralvimex.drive.farecomponent.model.ChargesDetails

class ChargesDetailsAdapter : RecyclerView.Adapter<ChargesDetailsAdapter.ChargesDetailsHolder>() {

    private var list = ArrayList<ChargesDetails>()

    inner class ChargesDetailsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView9: TextView = itemView.findViewById(R.id.textView9)
        val textView7: TextView = itemView.findViewById(R.id.textView7)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChargesDetailsHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.charges_details_item, parent, false)
        return ChargesDetailsHolder(itemView)
    }

    override fun onBindViewHolder(holder: ChargesDetailsHolder, position: Int) {
        holder.textView9.text = list[position].timestamp
        // The amount goes in through a string template, so it shows in its toString form with no
        // extra formatting.
        holder.textView7.text = "₹ ${list[position].amount}"
    }

    fun setChargesDetails(list: ArrayList<ChargesDetails>) {
        // Keeps the caller's list object itself, so the caller's later edits show only after
        // another notify call.
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

}
