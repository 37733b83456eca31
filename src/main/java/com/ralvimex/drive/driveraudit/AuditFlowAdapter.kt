/*
 * Renders each RecyclerViewData entry as a numbered photo row and sends the row's taps back to the
 * owning AuditActivity. onBindViewHolder looks up the row's views by id on every bind. It first
 * picks a base look from uploadSuccess, then showLoader, then neither. After that, showError and
 * uploadError repaint the frame and messages, so the later blocks win. Tapping the frame starts
 * CameraMainActivity through the activity's resultLauncher, and tapping the retry text re-reads
 * the stored image and passes it to auditFlowViewModel.
 */
package com.ralvimex.drive.driveraudit

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.R.id
import com.ralvimex.drive.activity.StopoverAdapter
import com.ralvimex.drive.camera.CameraMainActivity
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.visible

import java.util.ArrayList

/**
 * The activity is both the Glide context and the launcher host; rows reuse StopoverAdapter.Holder,
 * whose view is searched with findViewById on each bind.
 */
class AuditFlowAdapter(private val mContext: AuditActivity, private val data: ArrayList<RecyclerViewData>) : RecyclerView.Adapter<StopoverAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StopoverAdapter.Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.click_photo_item, parent, false)
        return StopoverAdapter.Holder(view)
    }

    override fun onBindViewHolder(holder: StopoverAdapter.Holder, position: Int) {
        // Row numbers are one-based: position 0 shows 1, matching the number extra sent to the
        // camera.
        holder.view.findViewById<TextView>(id.tv_num).text = (position + 1).toString()
        holder.view.findViewById<TextView>(id.tv_photo_title).text = data[position].titleStr
        if (data[position].uploadSuccess) {
            try {
                // Glide decodes at most 200 by 600 pixels and fits the image within the thumbnail;
                // a load failure is only printed, so the visibility changes below still run.
                Glide.with(mContext).load(data[position].imgUri).apply(RequestOptions().override(200, 600)).fitCenter().into(holder.view.findViewById(id.iv_thumbnail))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            holder.view.findViewById<CardView>(id.card_thumbnail).visible()
            holder.view.findViewById<TextView>(id.tv_uploaded).visible()
            holder.view.findViewById<ImageView>(id.camera_image).gone()
            holder.view.findViewById<ImageView>(id.camera_retry).visible()
            holder.view.findViewById<ProgressBar>(id.try_again_loader).gone()
            holder.view.findViewById<RelativeLayout>(id.rl_click_photo).setBackgroundResource(R.drawable.dashed_line_rounded_corner_green)
        } else if (data[position].showLoader) {
            try {
                Glide.with(mContext).load(data[position].imgUri).apply(RequestOptions().override(200, 600)).fitCenter().into(holder.view.findViewById(id.iv_thumbnail))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            holder.view.findViewById<ProgressBar>(id.try_again_loader).visible()
            holder.view.findViewById<TextView>(id.tv_try_again).gone()
            holder.view.findViewById<ImageView>(id.camera_image).gone()
        } else {
            // With neither flag set, the row gets its empty look, with the camera icon and the
            // default dashed frame.
            holder.view.findViewById<CardView>(id.card_thumbnail).gone()
            holder.view.findViewById<TextView>(id.tv_uploaded).gone()
            holder.view.findViewById<ImageView>(id.camera_image).visible()
            holder.view.findViewById<ImageView>(id.camera_retry).gone()
            holder.view.findViewById<RelativeLayout>(id.rl_click_photo).setBackgroundResource(R.drawable.dashed_line_rounded_corner_photo)
            holder.view.findViewById<ProgressBar>(id.try_again_loader).gone()
        }
        // Runs after the base state, so the red error frame replaces whichever background was
        // chosen above.
        if (data[position].showError) {
            holder.view.findViewById<RelativeLayout>(id.rl_click_photo).setBackgroundResource(R.drawable.dashed_line_red_error_upload)
            holder.view.findViewById<TextView>(id.tv_error).visible()
        } else {
            holder.view.findViewById<TextView>(id.tv_error).gone()
        }
        // Checked last, so this frame wins over both earlier ones; with uploadSuccess and
        // uploadError both true, the row ends with the try-again frame and no uploaded label or
        // retry icon.
        if (data[position].uploadError) {
            holder.view.findViewById<RelativeLayout>(id.rl_click_photo).setBackgroundResource(R.drawable.dashed_line_try_again_bg)
            holder.view.findViewById<TextView>(id.tv_upload_error).visible()
            // Only one of the loader and the retry text is shown: the spinner while showLoader is
            // set, otherwise the retry text.
            if (data[position].showLoader) {
                holder.view.findViewById<ProgressBar>(id.try_again_loader).visible()
                holder.view.findViewById<TextView>(id.tv_try_again).gone()
            } else {
                holder.view.findViewById<TextView>(id.tv_try_again).visible()
                holder.view.findViewById<ProgressBar>(id.try_again_loader).gone()
            }
            holder.view.findViewById<TextView>(id.tv_error).visible()
            holder.view.findViewById<TextView>(id.tv_error).text = "Please check network signal"
            holder.view.findViewById<TextView>(id.tv_uploaded).gone()
            holder.view.findViewById<ImageView>(id.camera_retry).gone()
        } else {
            holder.view.findViewById<TextView>(id.tv_upload_error).gone()
            holder.view.findViewById<TextView>(id.tv_try_again).gone()
            holder.view.findViewById<TextView>(id.tv_error).gone()
            // The text is reset on every bind because the branch above replaces it and rows are
            // recycled; it reappears only when showError is set.
            holder.view.findViewById<TextView>(id.tv_error).text = "Please click these photos"
            if (data[position].showError) {
                holder.view.findViewById<TextView>(id.tv_error).visible()
            }
        }

        // Listeners are reattached on each bind and read data at the position captured then.
        holder.view.findViewById<RelativeLayout>(id.rl_click_photo).setOnClickListener {
            val intent = Intent(mContext, CameraMainActivity::class.java).apply {
                putExtra("image_type", this@AuditFlowAdapter.data[position].keyName)
                putExtra("title", this@AuditFlowAdapter.data[position].titleStr)
                putExtra("sample_image", this@AuditFlowAdapter.data[position].sampleImage)
                putExtra("number", position + 1)
                putExtra("camera_view_type", this@AuditFlowAdapter.data[position].cameraView)
            }

            // Only launch the camera when the intent resolves inside this app
            if (intent.resolveActivity(mContext.packageManager).packageName == "com.lorralin.rydecaptain") {
                // The camera's result goes to AuditActivity's resultLauncher.
                mContext.resultLauncher.launch(intent)
            }
        }

        holder.view.findViewById<TextView>(id.tv_try_again).setOnClickListener {
            // A missing imgUri is passed on as Uri.EMPTY rather than null.
            val uri = data[position].imgUri ?: Uri.EMPTY
            val capturedImage = mContext.getCapturedImage(uri)
            // The upload is keyed by the item's keyName, the same value sent to the camera as
            // image_type.
            mContext.auditFlowViewModel.getImageUrlFromServer(capturedImage, data[position].keyName)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
