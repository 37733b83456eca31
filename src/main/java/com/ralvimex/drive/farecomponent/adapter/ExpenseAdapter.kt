/*
 * Shows FareholderContent.Expenses rows in three forms chosen by the item's isApplicable and
 * isInclusive flags: an empty row, a blurred row with only its content, or a row with content, a
 * rupee amount and a click that passes the item's id to the callback. getItemViewType packs the
 * position and the form into the view type, so onCreateViewHolder can read the item and pick its
 * layout. onBindViewHolder repeats the same flag checks to cast the holder. The list starts empty
 * and setExpense replaces it.
 */
package com.ralvimex.drive.farecomponent.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lorralin.rydecaptain.R
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent

import java.util.ArrayList

class ExpenseAdapter(private val callback: (Int) -> Unit) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 and no view type is requested until setExpense is called.
     */
    private var values: List<FareholderContent.Expenses> = ArrayList()

    inner class ViewHolder(itemView:View):BaseViewHolder(itemView) {
        val content: TextView = itemView.findViewById(R.id.content)
        init {
            itemView.findViewById<ConstraintLayout>(R.id.layout)
        }
        val item_number: TextView = itemView.findViewById(R.id.item_number)
    }

    inner class BlurViewHolder(itemView: View):BaseViewHolder(itemView){
        val content: TextView = itemView.findViewById(R.id.content)
        init {
            itemView.findViewById<TextView>(R.id.item_number)
        }
    }

    /**
     * viewType is the position times three plus the layout kind, so values[viewType / 3] is the
     * row this holder is created for.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val expense = values[viewType / 3]
        // Rows that are not applicable get the empty layout as a plain BaseViewHolder, and
        // onBindViewHolder leaves them unbound.
        if(expense.placeholderItem.isApplicable) {
            return if (expense.placeholderItem.isInclusive) {
                BlurViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.fragment_add_expense_blur,
                        parent, false
                    )
                )
            } else {
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.fragment_add_expense,
                        parent, false
                    )
                )
            }
        }else{

            return BaseViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.charges_details_item_empty,
                    parent, false
                )
            )
        }
    }

    /**
     * Replaces the list reference and redraws all rows, since every view type holds a position.
     */
    fun setExpense(values: List<FareholderContent.Expenses>) {
        this.values = values
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val expense = values[position]
        // These checks match the kinds from getItemViewType, so each cast below targets the class
        // that onCreateViewHolder built for this row.
        if (values[position].placeholderItem.isApplicable){
            if (values[position].placeholderItem.isInclusive) {
                holder as BlurViewHolder
                holder.content.text = expense.placeholderItem.content
            } else {
                holder as ViewHolder
                holder.content.text = expense.placeholderItem.content
                holder.item_number.text = "₹ ${expense.placeholderItem.details}"
                // The listener captures this bind's expense, so a click reports the id of the item
                // last bound to the row.
                holder.itemView.setOnClickListener { callback.invoke(expense.placeholderItem.id) }
            }
        }
    }

    override fun getItemCount(): Int = values.size

    /**
     * A unique type per position and layout kind is what lets onCreateViewHolder look up the
     * item by viewType.
     */
    override fun getItemViewType(position: Int): Int {
        val item = values[position].placeholderItem
        // For example, an applicable, inclusive item at position 4 gives 4 * 3 + 1 = 13, and
        // onCreateViewHolder turns that back into row 13 / 3 = 4.
        val kind = if (!item.isApplicable) 0 else if (item.isInclusive) 1 else 2
        return position * 3 + kind
    }
}
