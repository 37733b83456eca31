/*
 * Binds training modules to cards that show a title, description, status label and buttons for a
 * PDF and a video. Each item's doc list is read by position: the first entry backs the PDF button
 * and the second the video button, and empty urls decide which buttons show and how wide they are.
 * onCreateViewHolder saves the card's original background, elevation and video button layout
 * params in a tag. onBindViewHolder restores those defaults first, so styling from a previous item
 * does not stay on a recycled card. Clicks go back to the caller through onDownload for the PDF
 * and onItemClick for the video.
 */
package com.ralvimex.drive.trainingmodule.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.lorralin.rydecaptain.R
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.second
import com.ralvimex.drive.kotlinextensions.setConstraintTopToBottomOf
import com.ralvimex.drive.kotlinextensions.setConstraintWidthPercent
import com.ralvimex.drive.kotlinextensions.visible
import com.ralvimex.drive.trainingmodule.repository.model.AllTrainingListModel
import kotlinx.android.synthetic.main.all_training_card.view.*

class AllTrainingRecyclerAdapter(private val mContext:Context, private val list:ArrayList<AllTrainingListModel.TrainingModuleResponse>,
                                    private val onItemClick:(videoUrl:String,type:String,progress:Int,pos:Int,title:String,isViewed:Boolean)->Unit,
                                    private val onDownload:(doc:AllTrainingListModel.TrainingModuleResponse)-> Unit) : RecyclerView.Adapter<AllTrainingViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllTrainingViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.all_training_card,parent,false)
        val card = view.card_view
        // The layout params are copied rather than stored by reference, so later changes to the
        // button's live params do not alter the saved defaults.
        card.setTag(R.id.card_view, listOf(card.background, card.cardElevation,
            ConstraintLayout.LayoutParams(view.btn_view_video.layoutParams as ConstraintLayout.LayoutParams)))
        return AllTrainingViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: AllTrainingViewHolder, position: Int) {
        // This must run before the rest of the binding, because updateTrainingView may lower the
        // elevation, swap the background and call setConstraintTopToBottomOf on the video button.
        holder.itemView.restoreCardDefaults()


        holder.itemView.tv_driver_assignment.typeface =
            ResourcesCompat.getFont(holder.itemView.context, R.font.montserrat_bold)
        holder.itemView.tv_active.typeface =
            ResourcesCompat.getFont(holder.itemView.context, R.font.montserrat)
        holder.itemView.tv_assigmnment_details.typeface =
            ResourcesCompat.getFont(holder.itemView.context, R.font.montserrat)
        holder.itemView.btn_view_pdf.typeface =
            ResourcesCompat.getFont(holder.itemView.context, R.font.montserrat_bold)
        holder.itemView.btn_view_video.typeface =
            ResourcesCompat.getFont(holder.itemView.context, R.font.montserrat_bold)
        holder.itemView.tv_video_progress.typeface =
            ResourcesCompat.getFont(holder.itemView.context, R.font.montserrat)
        holder.itemView.tv_successfully_completed.typeface =
            ResourcesCompat.getFont(holder.itemView.context, R.font.montserrat)

        // With both urls present, two 45% buttons are shown. With only a video url, the video
        // button is full width. Otherwise the PDF button is full width, including when both urls
        // are empty. When both urls exist, updateTrainingView overrides these widths.
        if(list[position].doc.first().url.isNotEmpty() && list[position].doc.second().url.isNotEmpty()){
            holder.itemView.btn_view_pdf.visible()
            holder.itemView.btn_view_video.visible()
            holder.itemView.btn_view_video.setConstraintWidthPercent(0.45f)
            holder.itemView.btn_view_pdf.setConstraintWidthPercent(0.45f)
        }
        else if(list[position].doc.second().url.isNotEmpty()) {
            holder.itemView.btn_view_pdf.gone()
            holder.itemView.btn_view_video.visible()
            holder.itemView.btn_view_video.setConstraintWidthPercent(1.0f)

        }else {
            holder.itemView.btn_view_video.gone()
            holder.itemView.btn_view_pdf.visible()
            holder.itemView.btn_view_pdf.setConstraintWidthPercent(1.0f)

        }

        // ACTIVE means the relevant docs are still unviewed; see checkTrainingStatus.
        if(checkTrainingStatus(position))
        {
            holder.itemView.tv_active.text = "ACTIVE"
            holder.itemView.tv_active.background = holder.itemView.context.getDrawable(R.drawable.rounded_corner_2dp_blue)
        }
        else{
            holder.itemView.tv_active.text = "COMPLETED"
            holder.itemView.tv_active.background = holder.itemView.context.getDrawable(R.drawable.rounded_corner_green)
        }


        holder.itemView.tv_driver_assignment.text = list[position].title
        holder.itemView.tv_assigmnment_details.text = list[position].description


        holder.itemView.btn_view_pdf.setOnClickListener {
            // The PDF is marked viewed only in memory, after the callback. The card is not rebound
            // here, so its labels reflect the change only at the next bind.
            onDownload(list[position])
            list[position].doc.first().isViewed = true
        }

        holder.itemView.btn_view_video.setOnClickListener {
            val videoDoc = list[position].doc.second()
            // The result is true whenever any doc with a url is already viewed, and otherwise it
            // is the video's own flag. Example: a viewed PDF with a url and an unviewed video
            // gives true.
            var docList : MutableList<AllTrainingListModel.Doc> = mutableListOf()
            for(each in list[position].doc){
                if(each.isViewed && each.url.isNotEmpty())
                    docList.add(each)
            }
            val isViewed =  if(docList.isEmpty()) videoDoc.isViewed else docList.first().isViewed
            onItemClick(videoDoc.url,"video",videoDoc.watchtime,position,list[position].title,isViewed)
        }
        // The label reads "VIEW VIDEO AGAIN" once either doc counts as viewed. updateTrainingView
        // may set it again below.
        if(checkTrainingVideoStatus(position))
            holder.itemView.btn_view_video.text = "VIEW VIDEO AGAIN"
        else
            holder.itemView.btn_view_video.text = "VIEW VIDEO"

        // Passes the video doc's watch percent and viewed flag. Inside that function, the list
        // parameter shadows the adapter's list.
        holder.itemView.updateTrainingView(list[position].doc.second().videoWatchPercent, list[position].doc.second().isViewed,list[position].doc)



    }



    private fun View.restoreCardDefaults() {
        // Reads back the tag written in onCreateViewHolder, so the order (background, elevation,
        // layout params) must match that list. The params are copied again so the saved copy is
        // never handed to the view.
        val defaults = this.card_view.getTag(R.id.card_view) as List<*>
        this.card_view.background = defaults[0] as Drawable?
        this.card_view.cardElevation = defaults[1] as Float
        this.btn_view_video.layoutParams = ConstraintLayout.LayoutParams(defaults[2] as ConstraintLayout.LayoutParams)
    }

    // The first doc is the PDF, the second one the video.
    private fun checkTrainingStatus(position: Int) : Boolean{
        // Returns true (active) when the relevant docs are unviewed. With both urls, both must be
        // unviewed; with no video url, only the PDF counts; otherwise only the video counts.
        // Example: both urls, PDF viewed and video not gives false.
        return if((list[position].doc.first().url.isNotEmpty() && list[position].doc.second().url.isNotEmpty())){
            !list[position].doc.first().isViewed && !list[position].doc.second().isViewed

        } else if(list[position].doc.second().url.isEmpty()){
            !list[position].doc.first().isViewed

        } else {
            !list[position].doc.second().isViewed
        }

    }
    private fun checkTrainingVideoStatus(position: Int) : Boolean{
        // This mirrors checkTrainingStatus: every branch returns the negation of its counterpart,
        // so true here matches a card labelled COMPLETED.
        val videoIsVisible = if((list[position].doc.first().url.isNotEmpty() && list[position].doc.second().url.isNotEmpty())){
            list[position].doc.second().isViewed || list[position].doc.first().isViewed

        } else if(list[position].doc.second().url.isEmpty()){
            list[position].doc.first().isViewed

        } else {
            list[position].doc.second().isViewed
        }

        return videoIsVisible
    }


    // Sets button widths, the PDF label and the progress bar, and restyles the card for a partly
    // watched video. progress is the value given to the bar.
    private fun View.updateTrainingView(progress: Int, videoWatched: Boolean, list: List<AllTrainingListModel.Doc>){


        // Replaces the 45% widths from onBindViewHolder with a 74/24 split whenever both urls
        // exist.
        if(list.first().url.isNotEmpty() && list.second().url.isNotEmpty())
        {
            this.btn_view_video.setConstraintWidthPercent(0.74f)
            this.btn_view_pdf.setConstraintWidthPercent(0.24f)
        }

            this.btn_view_pdf.text = "PDF"




        // With zero progress and none of these conditions, the bar is hidden too, so a recycled
        // card does not keep another item's progress.
        if(list.first().isViewed || list.second().url.isEmpty() || (list.second().url.isNotEmpty() && list.second().isViewed))
        {
            // The bar is hidden when the PDF is viewed, there is no video url, or the video is
            // viewed. The block below may still show it again.
            this.progress_video.gone()
            this.tv_video_progress.gone()
        } else if(progress > 0){

            this.progress_video.visible()
            this.tv_video_progress.visible()
            this.progress_video.progress = progress


        } else {
            this.progress_video.gone()
            this.tv_video_progress.gone()
        }


        // Restyles the card only when the video's watchtime is above zero and either the PDF
        // exists but is unviewed or there is no PDF url. Example: a viewed PDF with a url and a
        // video watchtime of 30 skips this block and keeps the restored defaults.
        if((list.first().url.isNotEmpty() && !list.first().isViewed && list.second().url.isNotEmpty() && list.second().watchtime > 0) || (list.first().url.isEmpty() && list.second().url.isNotEmpty() && list.second().watchtime > 0)){



            // A watched video greys the card, drops its elevation and anchors the video button to
            // tv_successfully_completed. An unwatched one raises the card, shows the progress
            // views and anchors the button to tv_video_progress.
            if(videoWatched) {
                this.card_view.cardElevation = 0f
                this.card_view.background =
                    ContextCompat.getDrawable(mContext, R.drawable.rounded_corner_4dp_grey)

                this.btn_view_video.text = "VIEW VIDEO AGAIN"
                this.progress_video.gone()
                this.tv_driver_assignment.typeface =
                    ResourcesCompat.getFont(this.context, R.font.montserrat)

                this.tv_video_progress.gone()
                this.btn_view_video.setConstraintTopToBottomOf(R.id.tv_successfully_completed)
            }else
            {
                this.card_view.cardElevation = 10f
                this.progress_video.visible()
                this.tv_driver_assignment.typeface =
                    ResourcesCompat.getFont(this.context, R.font.montserrat_bold)

                this.tv_video_progress.visible()
                this.btn_view_video.setConstraintTopToBottomOf(R.id.tv_video_progress)
            }

        }

    }


}
