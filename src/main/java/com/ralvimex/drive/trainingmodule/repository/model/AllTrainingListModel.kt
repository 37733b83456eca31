/*
 * Models the training list response: the top level holds code, error and a response with status
 * and message, whose data carries userType and the module list, and each module lists its docs.
 * Modules and docs are Parcelable so they can be passed between Android components, and their var
 * fields can be changed in place.
 */
package com.ralvimex.drive.trainingmodule.repository.model

import android.os.Parcelable

import java.util.ArrayList

import kotlinx.parcelize.Parcelize

data class AllTrainingListModel(
    val code: Int?,

    val error: String?,

    val response: TrainingResponse
) {
    data class TrainingResponse(
        val status: String,

        val message: String,

        val data: DocumentData
    )

    data class DocumentData(
        val userType: String,

        val trainingModule: ArrayList<TrainingModuleResponse>
    )

    /**
     * isaccepted defaults to false when not given.
     */
    @Parcelize
    data class TrainingModuleResponse(
        val trainingId: Int?,

        val title: String,

        val description: String,

        val isMandatory: Int,

        val doc: List<Doc>,

        var isaccepted: Boolean? = false


    ) : Parcelable

    /**
     * videoWatchPercent defaults to 0 and title to null when the constructor omits them.
     */
    @Parcelize
    data class Doc(
        val doctype: String,

        val url: String,
        var isViewed: Boolean,
        var watchtime: Int,
        var videoWatchPercent: Int = 0,
        val title: String? = null
    ) :
        Parcelable


}
