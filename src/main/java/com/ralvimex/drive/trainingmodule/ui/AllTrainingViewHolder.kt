/*
 * Plain holder for one training card; the adapter reads child views through itemView.
 */
package com.ralvimex.drive.trainingmodule.ui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class AllTrainingViewHolder (itemView: View): RecyclerView.ViewHolder(itemView){

}
