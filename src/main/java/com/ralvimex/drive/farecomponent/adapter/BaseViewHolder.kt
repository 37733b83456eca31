/*
 * Common ViewHolder base that lets adapters return several holder subclasses, or itself for plain
 * rows.
 */
package com.ralvimex.drive.farecomponent.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
