/*
 * Lists the text entries of one Ex_InclusiveCharges as rows, using the inclusive_listview layout
 * when its chargesType is INCLUSIVE and exclusive_listview when it is EXCLUSIVE. The type is fixed
 * for the whole adapter, so every row uses the same layout and holder class. Binding casts the
 * holder back to the class that onCreateViewHolder built for that same type.
 */
package com.ralvimex.drive.farecomponent.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorralin.rydecaptain.R
import com.ralvimex.drive.farecomponent.data.ChargesType
import com.ralvimex.drive.farecomponent.data.Ex_InclusiveCharges

class Ex_InclusiveChargesADapter(private val charges: Ex_InclusiveCharges):RecyclerView.Adapter<BaseViewHolder>() {

    inner class InclusiveChargesViewHolder(itemView: View):BaseViewHolder(itemView){
        val inclusive_text:TextView = itemView.findViewById(R.id.inclusive_text)
    }

    inner class ExclusiveChargesViewHolder(itemView: View):BaseViewHolder(itemView){
        val exclusive_text:TextView = itemView.findViewById(R.id.exclusive_text)
    }


    override fun getItemCount(): Int = charges.list.size

    /**
     * Each position is its own view type, so a holder is never reused for another position;
     * onCreateViewHolder ignores viewType and picks only by chargesType.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder  {
       return when(charges.chargesType){
            ChargesType.INCLUSIVE-> InclusiveChargesViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.inclusive_listview,parent,false))
            ChargesType.EXCLUSIVE-> ExclusiveChargesViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.exclusive_listview,parent,false))
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when(charges.chargesType){
            ChargesType.INCLUSIVE-> {
                holder as InclusiveChargesViewHolder
                // Row text is the entry of charges.list at the same index.
                holder.inclusive_text.text = charges.list[position]
            }
            ChargesType.EXCLUSIVE->{
                holder as ExclusiveChargesViewHolder
                holder.exclusive_text.text = charges.list[position]
            }
            else -> {}
        }
    }

}
